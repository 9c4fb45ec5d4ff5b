/*
 * Holds two fixed lists: file-system places searched for root binaries, and package names of
 * rooting and root-hiding apps. isRooted checks the places for four binary names. RootCheck reads
 * packageNames, and each new instance builds both arrays again.
 */
package app.holder;

import java.io.File;

/**
 * What the root check looks for: the directories searched for root binaries and the packages of
 * rooting and root-hiding tools.
 */
public final class RootIndicators {
    public final String[] binaryDirs;
    public final String[] packageNames;

    public RootIndicators() {
        // Each entry is joined with a name through File(dir, name), so "/sbin/" and "/sbin" give
        // the same path.
        this.binaryDirs = new String[]{"/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/su/bin/", "/system/bin/",
                "/system/bin/.ext/", "/system/bin/failsafe/", "/system/sd/xbin/", "/system/usr/we-need-root/",
                "/system/xbin/", "/system/app/Superuser.apk", "/cache", "/data", "/dev", "/system/app/"};
        this.packageNames = new String[]{"com.devadvance.rootcloak", "com.devadvance.rootcloakplus", "com.example.superuser",
                "com.thirdparty.superuser", "eu.chainfire.supersu", "de.robv.android.xposed.installer",
                "com.saurik.substrate", "com.example.temprootremovejb", "com.amphoras.hidemyroot",
                "com.amphoras.hidemyrootadfree", "com.formyhm.hiderootPremium", "com.formyhm.hideroot",
                "com.noshufou.android.su", "com.noshufou.android.su.elite", "com.yellowes.su", "com.example.magisk",
                "com.kingroot.kinguser", "com.kingo.root", "com.smedialink.oneclickroot", "com.zhiqupk.root.global",
                "com.alephzain.framaroot", "com.example.reader.plus", "com.example.reader.onestore",
                "com.example.reader.playstore"};
    }

    /**
     * Only existence is tested, not whether the file can be run; File.exists gives false where the
     * path cannot be read.
     */
    public final boolean existsInDirs(final String s) {
        // Returns true on the first directory that contains the name.
        for (final String dir : this.binaryDirs) {
            if (new File(dir, s).exists()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isRooted() {
        // Stops at the first name found, checked in this order: busybox, su, magisk,
        // Superuser.apk.
        return this.existsInDirs("busybox") || this.existsInDirs("su") || this.existsInDirs("magisk") || this.existsInDirs("Superuser.apk");
    }

}
