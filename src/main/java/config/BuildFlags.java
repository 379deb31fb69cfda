package config;

/**
 * Build-time switches. ENFORCE_HTTPS: the journey refuses a service URL that is not https (118).
 */
public class BuildFlags {
    public static boolean ENFORCE_HTTPS = true;
}
