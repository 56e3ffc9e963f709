package wf;

/**
 * app.wf.ClickGuard under the name its callers use.
 */
public final class SubmitGuard extends app.wf.ClickGuard {
    private SubmitGuard() {
    }
}
