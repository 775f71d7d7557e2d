package cn.talrolor.container.node;

/**
 * Marker of a start-up node: the router's ServiceLoader keeps every node under this interface.
 */
public interface NodeExtensionPoint {
}
