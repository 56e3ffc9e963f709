package app.scanner2;

/**
 * What ScannerControl.setListener takes. The broadcast scanners send settings only and receive no
 * scan results, so nothing is called on it.
 */
public interface ScanListener {
}
