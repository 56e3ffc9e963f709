package util;

/** Another name of text.PathJoiner, as the Excel reader and the scan manager call it. */
public class PathJoiner extends text.PathJoiner {
}
