/*
 * Callback interface with one handler method that takes no arguments.
 */
package cn.galrovex.basic.callback;

public interface IHandlerCallback {

    public void handler();
}
