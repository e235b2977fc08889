// Stand-in for Google Mobile Ads' RewardItem under the name ads.RewardItem (not served from a
// public registry): the reward a watched ad reports; the code reads nothing from it.
package ads;

public class RewardItem {}
