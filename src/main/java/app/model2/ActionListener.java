/*
 * Show and hide callbacks taking a nickname; both do nothing unless a subclass overrides them.
 */
package app.model2;

public class ActionListener {

    public void onShow(String nickname) {}
    public void onHide(String nickname) {}
}
