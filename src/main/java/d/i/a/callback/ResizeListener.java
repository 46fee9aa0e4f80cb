/*
 * An empty interface with no methods, so implementers have nothing to define.
 */
package d.i.a.callback;

public interface ResizeListener {
}
