package params;

/**
 * How the reader's screens look: colours, fonts, icons, frame and overlay settings. Every
 * setting starts unset, and the screens then use their own defaults.
 */
public class FeatureConfig {
}
