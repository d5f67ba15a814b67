/*
 * A plain enum with one constant for each ad format.
 */
package ads

/** The ad formats whose retry counts come from remote config. */
enum class AdType {
    INTERSTITIAL,
    REWARD,
    BANNER,
    APP_OPEN
}
