/*
 * Runs the ad consent flow on Google's User Messaging Platform, with remote config flags choosing
 * each branch. gatherConsent refreshes the consent information and shows the consent form if the
 * platform requires it. When the status was already obtained, it goes on to runAdConfigFlow, which
 * reads the TCF purpose string and may offer the privacy options form or a remove-ads view.
 * Results reach the caller through the listener as AdManager.resolveConsent(true), and analytics
 * events mark each step. The singleton keeps two flags between calls, which change the path that
 * later gatherConsent calls take.
 */
package ads.consent

import store.AdsHelper
import analytics.Analytics
import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import app.session.GameDataStore
import app.session.Logger
import com.selrivio.inappmarket.data.entity.IAMRemoveAdsSecondaryActionViewCallback
import com.selrivio.threemenmorris.SelriVioApplication
import com.selrivio.threemenmorris.common.remoteconfig.RemoteConfigHelper
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import java.util.Calendar

/**
 * The constructor is private, so instances come only from getInstance, and every caller in the
 * process shares the two flags below.
 */
class ConsentManager private constructor(context: Context) {
    // === Enums & Public Interfaces ===
    enum class ConsentLevel {
        ALL,
        NONPERSONALIZED,
        LIMITED,
        UNCLEAR,
        NONE
    }

    /**
     * Receives the outcome of gatherConsent. The value passed is whatever
     * AdManager.resolveConsent(true) returns.
     */
    fun interface ConsentGatheringListener {
        fun onResult(isConsented: Boolean)
    }

    /**
     * Completion signal for the ad config flow and its forms. gatherConsent wraps it so that the
     * result is reported through ConsentGatheringListener.
     */
    fun interface CompletionCallback {
        fun onComplete()
    }

    companion object {
        // Singleton Pattern
        @Volatile
        private var INSTANCE: ConsentManager? = null

        fun getInstance(context: Context): ConsentManager {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside synchronized stops two threads from both building one.
            // Only the context from the first call is used to get the consent information.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ConsentManager(context).also { INSTANCE = it }
            }
        }
    }

    // === Internal State & Logic ===

    private val googleConsentInfo = UserMessagingPlatform.getConsentInformation(context)

    /**
     * True when the consent status read after an info update is OBTAINED. Once true, later
     * gatherConsent calls skip the info update and go straight to runAdConfigFlow.
     */
    private var formRequired = false
    /**
     * Set when consent is obtained in the form-showing branch, and set again by whether the
     * privacy options form closed without error. While true, runAdConfigFlow does not offer the
     * privacy form again.
     */
    private var consentFormCompleted = false

    /**
     * Ads are allowed when the remote can-request check is off or consent gathering is off. UMP's
     * canRequestAds is consulted only when both flags are on.
     */
    fun isAdsAllowed(): Boolean = !RemoteConfigHelper.isCheckAdmobCanRequestFlag() ||
            !RemoteConfigHelper.isAdmobConsentGatheringEnabled() ||
            googleConsentInfo.canRequestAds()

    // === Main  Consent Flow ===
    fun gatherConsent(
        activity: Activity,
        rootView: ViewGroup,
        onConsentGatheringCompleteListener: ConsentGatheringListener
    ) {
        Analytics.logEvent(
            "ConsentGFlow_Called",
            "ConsentGFlow",
            "ConsentGFlow",
            "ConsentGFlow_Called"
        )

        if (!RemoteConfigHelper.isAdmobConsentGatheringEnabled()) {
            // Consent gathering is switched off remotely
            Analytics.logEvent(
                "ConsentGFlow_Disabled",
                "ConsentGFlow",
                "ConsentGFlow",
                "ConsentGFlow_Disabled"
            )
            // Even with gathering switched off, a previously obtained consent below the full level
            // may be cleared here before the result is reported.
            resetConsentIfNeeded(activity)


            onConsentGatheringCompleteListener.onResult(
                AdManager.resolveConsent(true)
            )
        } else if (formRequired) {
            // Consent was already found obtained in an earlier call, so the info update is skipped
            // and the ad config flow decides when to report.
            runAdConfigFlow(
                activity,
                rootView
            ) {
                onConsentGatheringCompleteListener.onResult(
                    AdManager.resolveConsent(true)
                )
            }
        } else {
            val params =
                ConsentRequestParameters.Builder().build()

            // On success the consent form may be shown before the result is reported. On failure
            // the result is reported without any form.
            googleConsentInfo.requestConsentInfoUpdate(
                activity, params, {
                    Analytics.logEvent(
                        "ConsentGFlow_reqCIU",
                        "ConsentGFlow",
                        "ConsentGFlow",
                        "ConsentGFlow_reqCIU_Success"
                    )
                    // Read before any form is shown, so true means consent was already obtained
                    // before this call. That sends the result through runAdConfigFlow below
                    // instead of reporting it at once.
                    formRequired = googleConsentInfo.consentStatus == ConsentInformation.ConsentStatus.OBTAINED
                    // Attempt to load the UMP Consent Form if required

                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity
                    ) { loadAndShowError ->
                        if (loadAndShowError != null) {
                            val exception = Exception(
                                "${loadAndShowError.errorCode} ${loadAndShowError.message}"

                            )
                            val shortClassName =
                                ConsentManager::class.java.simpleName

                            Logger.logException(
                                shortClassName,
                                exception
                            )
                            Analytics.logEvent(
                                "ConsentGFlow_loadNShow",
                                "ConsentGFlow",
                                "ConsentGFlow_loadNShow_Error_${loadAndShowError.errorCode}",
                                "ConsentGFlow_loadNShow_Error"
                            )
                        } else {
                            Analytics.logEvent(
                                "ConsentGFlow_loadNShow",
                                "ConsentGFlow",
                                "ConsentGFlow",
                                "ConsentGFlow_loadNShow_Success"
                            )
                        }

                        // If consent was not already obtained, the status is read again after the
                        // form. Consent given just now sets both flags, but this call still
                        // reports directly without the ad config flow. The next call takes the
                        // formRequired branch.
                        if (!formRequired) {
                            formRequired =
                                googleConsentInfo.consentStatus == ConsentInformation.ConsentStatus.OBTAINED
                            consentFormCompleted = formRequired
                            onConsentGatheringCompleteListener.onResult(
                                AdManager.resolveConsent(true)
                            )
                        } else {
                            runAdConfigFlow(
                                activity,
                                rootView
                            ) {
                                onConsentGatheringCompleteListener.onResult(
                                    AdManager.resolveConsent(true)
                                )
                            }
                        }
                    }

                },
                { requestConsentError ->
                    Analytics.logEvent(
                        "ConsentGFlow_reqCIU",
                        "ConsentGFlow",
                        "ConsentGFlow_reqCIU_Error_${requestConsentError.errorCode}",
                        "ConsentGFlow_reqCIU_Error"
                    )

                    val exception = Exception(
                        "${requestConsentError.errorCode} ${requestConsentError.message}"

                    )
                    val shortClassName =
                        ConsentManager::class.java.simpleName

                    Logger.logException(shortClassName, exception)
                    // Only error code 3 may lead to a consent reset before reporting. Other codes
                    // report directly.
                    if (requestConsentError.errorCode == 3) {
                        resetConsentIfNeeded(activity)
                    }
                    onConsentGatheringCompleteListener.onResult(
                        AdManager.resolveConsent(true)
                    )
                }
            )
        }
    }


    /**
     * Runs checks in order and stops at the first that applies. A recent first app open, a status
     * of NOT_REQUIRED or UNKNOWN, a purchase, or full or non-personalised consent each complete
     * the flow at once without any UI.
     */
    private fun runAdConfigFlow(
        activity: Activity,
        rootView: ViewGroup,
        onConsentGatheringCompleteListener: CompletionCallback
    ) {
        val appContext =
            SelriVioApplication.instance.applicationContext

        val firstAppOpenTime =
            GameDataStore.getFirstAppOpenTime(
                appContext
            )

        val currentTime =
            Calendar.getInstance().timeInMillis

        val cutOffTime =
            currentTime - RemoteConfigHelper.getAdConsentConfCutoffTime()

        // Times are in milliseconds. Example: with a cutoff of 86,400,000 (one day), an app first
        // opened two hours ago has a first-open time later than the cutoff, so the flow completes
        // without any consent UI.
        if (firstAppOpenTime > cutOffTime) {
            Analytics.logEvent(
                "ConsentAdConfFlow_BCutOffTime",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow_BCutOffTime"
            )
            onConsentGatheringCompleteListener.onComplete()
            return
        }

        if (googleConsentInfo.consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED
            || googleConsentInfo.consentStatus == ConsentInformation.ConsentStatus.UNKNOWN
        ) {
            Analytics.logEvent(
                "ConsentAdConfFlow_NotRequired",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow_NotRequired"
            )
            onConsentGatheringCompleteListener.onComplete()
            return
        }
        if (AdsHelper.isPurchased()) {
            Analytics.logEvent(
                "ConsentAdConfFlow_Purchased",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow",
                "ConsentAdConfFlow_Purchased"
            )
            onConsentGatheringCompleteListener.onComplete()
            return
        }

        val consentLevel =
            getPurposeConsentLevel(activity)
        // Full or non-personalised consent needs nothing more. Otherwise the privacy form is
        // offered once per session when the remote flag allows it, or the remove-ads view is
        // shown. If neither applies, the flow completes at once.
        if (consentLevel == ConsentLevel.ALL || consentLevel == ConsentLevel.NONPERSONALIZED) {
            onConsentGatheringCompleteListener.onComplete()
        } else if (!consentFormCompleted && RemoteConfigHelper.isAdConsentOfferRevokeConsent()
        ) {
            // The entry point string only tags the analytics events.
            showPrivacyOptionsForm(
                activity,
                "AdmobConsent",
                onConsentGatheringCompleteListener
            )
        } else if (RemoteConfigHelper.isAdConsentOfferRemoveAds()) {
            showRequiredAdsConsent(activity, rootView, onConsentGatheringCompleteListener)
        } else {
            onConsentGatheringCompleteListener.onComplete()
        }
    }

    /**
     * Shows UMP's privacy options form. consentFormCompleted records whether it closed without
     * error. The completion callback runs after the form reports back, whether or not there was an
     * error.
     */
    private fun showPrivacyOptionsForm(
        activity: Activity,
        entryPoint: String,
        onConsentGatheringCompleteListener: CompletionCallback
    ) {
        Analytics.logEvent(
            "ConsentRFlow_Called",
            "ConsentRFlow",
            "ConsentRFlow",
            "ConsentRFlow_Called_$entryPoint"
        )

        UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
            if (formError != null) {
                val exception = Exception(
                    "${formError.errorCode} ${formError.message}"

                )
                val shortClassName =
                    ConsentManager::class.java.simpleName

                Logger.logException(shortClassName, exception)

                Analytics.logEvent(
                    "ConsentRFlow_Error",
                    "ConsentRFlow",
                    "ConsentRFlow_$entryPoint",
                    "ConsentRFlow_Error_${formError.errorCode}"
                )
            } else {
                Analytics.logEvent(
                    "ConsentRFlow_Success",
                    "ConsentRFlow",
                    "ConsentRFlow",
                    "ConsentRFlow_Success_$entryPoint"
                )
            }

            consentFormCompleted = formError == null
            // As in gatherConsent, error code 3 may lead to clearing obtained consent.
            if (formError?.errorCode == 3) {
                resetConsentIfNeeded(activity)
            }
            onConsentGatheringCompleteListener.onComplete()
        }
    }

    // === Utility Methods ===

    private fun getPurposeConsentLevel(context: Context): ConsentLevel {
        // Reads the IAB TCF purpose consent string from default shared preferences. A missing
        // value becomes ten zeros, which gives LIMITED.
        val sharedPref =
            PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents =
            sharedPref.getString(
                "IABTCF_PurposeConsents",
                "0000000000"
            ) ?: "0000000000"

        // Positions 0, 2 and 3 hold TCF purposes 1, 3 and 4. For example, "1011…" gives ALL,
        // "1000…" gives NONPERSONALIZED and "0111…" gives LIMITED.
        var consentLevel = if (purposeConsents[0] == '1' &&
            purposeConsents[2] == '1' &&
            purposeConsents[3] == '1'
        ) {
            ConsentLevel.ALL
        } else if (purposeConsents[0] == '1') {
            ConsentLevel.NONPERSONALIZED
        } else {
            ConsentLevel.LIMITED
        }

        // Logged on every call, including the calls made from resetConsentIfNeeded.
        Analytics.logEvent(
            "ConsentAdConf",
            "ConsentAdConf",
            "ConsentAdConf",
            "ConsentAdConf_$consentLevel"
        )
        return consentLevel
    }

    private fun showRequiredAdsConsent(
        activity: Activity,
        rootView: ViewGroup,
        onConsentGatheringCompleteListener: CompletionCallback
    ) {
        Analytics.logEvent(
            "ConsentRAFlow_Started",
            "ConsentRAFlow",
            "ConsentRAFlow",
            "ConsentRAFlow_Started"
        )

        // The literal 3 and "AdmobConsent" are passed to AdsHelper as they are. When the view is
        // shown, completion waits for RemoveAdsCallback instead of happening here.
        val shown = AdsHelper.showRemoveAdsView(
            activity,
            rootView,
            RemoveAdsCallback(
                rootView,
                this,
                activity,
                onConsentGatheringCompleteListener
            ),
            3,
            "AdmobConsent"
        )
        if (shown) {
            // The container is shown only when the view was added. Otherwise the flow completes at
            // once, so the caller is not left waiting.
            rootView.visibility = View.VISIBLE
        } else {
            onConsentGatheringCompleteListener.onComplete()
        }
    }

    /**
     * Clears UMP consent only when all three hold: the status is obtained, the purpose level is
     * below ALL, and the remote reset flag is on. Because of short-circuiting, the purpose level
     * is read and logged only when the status is obtained.
     */
    private fun resetConsentIfNeeded(activity: Activity) {
        if (googleConsentInfo.consentStatus == ConsentInformation.ConsentStatus.OBTAINED &&
            getPurposeConsentLevel(activity) != ConsentLevel.ALL &&
            RemoteConfigHelper.isAdmobResetConsentIfDisabled()
        ) {
            Analytics.logEvent(
                "ConsentGF_Reset",
                "ConsentGF",
                "ConsentGF",
                "ConsentGF_Reset"
            )
            googleConsentInfo.reset()
        }
    }

    // Nested callback for IAM events
    private class RemoveAdsCallback
        (
        val rootView: ViewGroup,
        val consentManager: ConsentManager,
        val activity: Activity,
        val onConsentGatheringCompleteListener: CompletionCallback
    ) : IAMRemoveAdsSecondaryActionViewCallback {
        // Closing the view clears and hides the container, then completes the flow.
        override fun iamClose() {
            rootView.removeAllViews()
            rootView.visibility = View.INVISIBLE
            onConsentGatheringCompleteListener.onComplete()
        }

        // The secondary action also clears and hides the container, then opens the privacy options
        // form tagged "RA". Completion waits for that form to report back.
        override fun onSecondaryCTAClick() {
            rootView.removeAllViews()
            rootView.visibility = View.INVISIBLE
            consentManager.showPrivacyOptionsForm(activity, "RA")
            {
                onConsentGatheringCompleteListener.onComplete()
            }
        }

        // Neither of these two callbacks changes the container or calls the completion callback.
        override fun iamLoadRewardAd() {}
        override fun notPermanentUser() {}
    }
}
