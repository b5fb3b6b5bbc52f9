/*
 * Posted to the UI thread on each tick to show the seconds left; for example, countdown 60 shows
 * "(60s)".
 */
package cn.calnenia.go.account;

class ResetPasswordCountdownTick implements Runnable {
    final ResetPasswordActivity.CountdownTask owner;

    ResetPasswordCountdownTick(ResetPasswordActivity.CountdownTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.btGetCode.setText("(" + owner.activity.countdown + "s)");
    }
}
