/*
 * Remote operation that runs with a connected service. accept receives the AppSetServiceClient and
 * the task's completion source, and obtains the service proxy through the client's D(). It then
 * sends a request with an L1.d_2 built from two nulls and a new callback adapter that completes
 * that source.
 */
package appset;

public final class AppSetIdRemoteCall implements Q1.l_2 {

    public final AppSetClient client;

    public AppSetIdRemoteCall(AppSetClient appSetClient) {
        client = appSetClient;
    }

    @Override
    public final void accept(Object t, Object u) {
        AppSetClient appSetClient = client;
        R1.c_2 serviceClient = (AppSetServiceClient) t;
        k2.m_2 completionSource = (k2.m_2) u;
        AppSetServiceProxy appSetServiceProxy = (AppSetServiceProxy) serviceClient.D();
        L1.d_2 params = new L1.d_2(null, null);
        AppSetIdCallbackAdapter appSetIdCallbackAdapter = new AppSetIdCallbackAdapter(appSetClient, completionSource);
        appSetServiceProxy.requestAppSetId(params, appSetIdCallbackAdapter);
    }
}
