/*
 * Picks software or hardware rendering; the two fixed modes ignore the inputs.
 */
package app.graphics;

public enum RenderMode {
    AUTOMATIC,
    HARDWARE,
    SOFTWARE;

    private RenderMode() {
    }

    /**
     * In AUTOMATIC, software is chosen when there is a filter and api is below 28, when renderSize
     * exceeds 4, or when api is 25 or less. For example, api 27 with no filter and size 2 gives
     * hardware.
     */
    public boolean useSoftwareRendering(int api, boolean hasFilter, int renderSize) {
        switch (this) {
            case SOFTWARE:
                return true;
            case HARDWARE:
                return false;
            default:
                if (hasFilter && api < 28) {
                    return true;
                } else if (renderSize > 4) {
                    return true;
                } else {
                    return api <= 25;
                }
        }
    }
}
