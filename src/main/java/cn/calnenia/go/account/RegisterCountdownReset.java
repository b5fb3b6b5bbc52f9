/*
 * Runnable that calls resetCountdown on the activity held by a RegisterActivity CountdownTask.
 */
package cn.calnenia.go.account;

class RegisterCountdownReset implements Runnable {
    final RegisterActivity.CountdownTask owner;

    RegisterCountdownReset(RegisterActivity.CountdownTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.resetCountdown();
    }
}
