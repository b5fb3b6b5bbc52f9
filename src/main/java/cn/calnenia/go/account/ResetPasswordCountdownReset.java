/*
 * Posted to the UI thread by CountdownTask once the count reaches zero, to restore the get-code
 * button.
 */
package cn.calnenia.go.account;

class ResetPasswordCountdownReset implements Runnable {
    final ResetPasswordActivity.CountdownTask owner;

    ResetPasswordCountdownReset(ResetPasswordActivity.CountdownTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.resetCountdown();
    }
}
