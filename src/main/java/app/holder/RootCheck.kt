/*
 * Detects rooting tools by asking the package manager for a launch intent for each known package.
 * It builds the analytics bundles that report a rooted device or a signature mismatch, each with
 * the current month. It also hashes the app's first signing certificate, and decrypts Base64 RSA
 * text with a private key that RsaKeyStore loads from the Android keystore under the package name.
 */
package app.holder

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.os.Bundle
import android.util.Base64
import java.security.KeyStore
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher

/**
 * The app's root and integrity checks: the app's package name and context, and the packages of
 * rooting and root-hiding tools found on the device.
 */
class RootCheck {
    var context: Context
    var packageName: String
    /**
     * Filled by countInstalledPackages; hasRootPackages looks only at its size.
     */
    var rootPackagesFound: ArrayList<String>
    constructor(packageName: String, context: Context) {
            this.context = context
            this.packageName = packageName
            this.rootPackagesFound = ArrayList()
    }

    /** True when a root-hiding or rooting tool is installed. */
    fun hasRootPackages() = countInstalledPackages() > 0

    fun countInstalledPackages(): Int {
        // Only packages with a launch intent count. The result is the list size after the scan,
        // including entries from earlier calls.
        for (packageName in RootIndicators().packageNames) {
            // Only installed packages with a launcher activity have a launch intent, so a tool
            // with no launcher entry is not found.
            if (context.packageManager.getLaunchIntentForPackage(packageName) != null) {
                rootPackagesFound.add(packageName)
            }
        }
        return rootPackagesFound.size
    }

    companion object {
        @JvmStatic
        fun createRootingBundle(pkgName: String): Bundle {
            // The keys carry the rooting_ prefix; createIntegrityBundle builds the same pair of
            // values under the integrityViolation_ prefix.
            val bundle = Bundle().apply {
                putString("rooting_platform", pkgName)
            }

            // "M월" gives the month number with a Korean suffix, such as "3월" for March, and the
            // number's digits follow the default locale.
            val formatter = SimpleDateFormat("M월", Locale.getDefault())
            // SimpleDateFormat uses the device's default time zone, so the month is the device's
            // local month.
            val currentMonth = formatter.format(Date())
            bundle.putString("rooting_month", currentMonth)

            return bundle
        }

        @JvmStatic
        fun createIntegrityBundle(pkgName: String): Bundle {
            val bundle = Bundle().apply {
                putString("integrityViolation_platform", pkgName)
            }

            val formatter = SimpleDateFormat("M월", Locale.getDefault())
            val currentMonth = formatter.format(Date())
            bundle.putString("integrityViolation_month", currentMonth)

            return bundle
        }

        @JvmStatic
        fun decrypt(context: Context, encrypted: String): String {
            // The key entry is loaded again on each call, so a key that appears after an earlier
            // failed load is picked up.
            RsaKeyStore.load(context)
            var result = encrypted
            if (RsaKeyStore.isReady) {
                try {
                    // PKCS#1 v1.5 padding. The decoded bytes must be one block of the key's size,
                    // for example 256 bytes for a 2048-bit key; otherwise doFinal throws and the
                    // catch keeps the input.
                    val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
                    val entry = RsaKeyStore.keyEntry
                    // isReady has already shown the entry is a PrivateKeyEntry, so the cast holds.
                    cipher.init(Cipher.DECRYPT_MODE, (entry as KeyStore.PrivateKeyEntry).privateKey)
                    val bytes = encrypted.toByteArray(Charsets.UTF_8)
                    // Base64.DEFAULT accepts line breaks in the input. Malformed Base64 throws
                    // IllegalArgumentException, which the catch takes.
                    val decoded = Base64.decode(bytes, Base64.DEFAULT)
                    val decrypted = cipher.doFinal(decoded)
                    result = String(decrypted, Charsets.UTF_8)
                } catch (_: Exception) { }
            }
            // On any failure, or when the key store is not ready, the input is returned unchanged,
            // so the caller cannot tell ciphertext from plaintext by the result.
            return result
        }

        @JvmStatic
        @Suppress("DEPRECATION")
        fun signature(context: Context): String {
            try {
                val packageName: String = context.packageName
                // The call differs by API level: 33 and up needs the PackageInfoFlags form, 28 to
                // 32 the int form of GET_SIGNING_CERTIFICATES, and older levels GET_SIGNATURES.
                val packageInfo: PackageInfo =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        context.packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong()))
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    else
                        context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)

                // From API 28 the signers come from signingInfo; older levels use the deprecated
                // signatures array.
                val apkContentsSigners: Array<Signature>? =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        packageInfo.signingInfo?.apkContentsSigners
                    else
                        packageInfo.signatures

                if (apkContentsSigners!!.isNotEmpty()) {
                    val signature: Signature = apkContentsSigners[0]
                    // "SHA" is the standard alias for SHA-1, giving a 20-byte digest that NO_WRAP
                    // Base64 turns into 28 characters. Only the first signer is hashed.
                    val md = MessageDigest.getInstance("SHA")
                    // The hash covers the certificate's encoded bytes, so the same signing
                    // certificate always gives the same text.
                    md.update(signature.toByteArray())
                    return Base64.encodeToString(md.digest(), Base64.NO_WRAP)
                }
            } catch (_: PackageManager.NameNotFoundException) {
            } catch (_: NoSuchAlgorithmException) {
            } catch (_: NullPointerException) {
            }
            // Reached on a missing package, a missing algorithm, null signers (the !! throws a
            // NullPointerException) or an empty signer array.
            return ""
        }
    }
}

/** The device key the integrity hashes are encrypted for, from the Android keystore. */
object RsaKeyStore {
    /**
     * Set by load; null after any failure, such as no keystore or no entry under the package name.
     */
    var keyEntry: KeyStore.Entry? = null
    /**
     * Ready only for a private key entry; a null entry or any other kind of entry is not ready.
     */
    val isReady get() = keyEntry is KeyStore.PrivateKeyEntry

    fun load(context: Context) {
        keyEntry = try {
            // The alias is the app's package name; load(null) opens the Android keystore, which
            // takes no password.
            KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.getEntry(context.packageName, null)
        } catch (e: Exception) {
            null
        }
    }
}
