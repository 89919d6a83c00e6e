/*
 * Basic-block record that uses only Container's range and counters.
 */
package garmelia.nativeinterface;

public class Block extends Container {
}
