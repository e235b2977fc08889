/*
 * Abstract callback type that AdLoadTask takes; it adds no members to its parent.
 */
package ads;

public abstract class AdLoader extends o1.e_2 { }
