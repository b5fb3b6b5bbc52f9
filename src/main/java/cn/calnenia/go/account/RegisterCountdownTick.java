/*
 * Shows the seconds left on the get-code button from the activity's countdown; for example,
 * countdown 42 renders as "(42s)".
 */
package cn.calnenia.go.account;

class RegisterCountdownTick implements Runnable {
    final RegisterActivity.CountdownTask owner;

    RegisterCountdownTick(RegisterActivity.CountdownTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.btGetCode.setText("(" + owner.activity.countdown + "s)");
    }
}
