/*
 * Public address range plus weight and length counters for functions and blocks.
 */
package garmelia.nativeinterface;


public abstract class Container {
    public long start;
    public long end;
    public int weight;
    public int length;
}
