package app.auth;

/**
 * Colours of the rate prompt: light text on dark, or dark text on light.
 */
enum RateTheme {
    DARK,
    LIGHT
}
