/*
 * Deferred step that starts a signing task on the same activity, reusing the certificate task's
 * stored token.
 */
package hk.com.lanberel.ui.activity.openAccount;

class CertInfoFollowUp implements Runnable {
    final SignPDFActivity.CertInfoTask certTask;

    CertInfoFollowUp(SignPDFActivity.CertInfoTask certTask) {
        this.certTask = certTask;
    }

    @Override
    public void run() {
        certTask.outer.new SignPdfTask(certTask.token).execute(new String[]{});
    }
}
