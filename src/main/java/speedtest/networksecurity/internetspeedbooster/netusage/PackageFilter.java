/*
 * Classifies a traffic item by exact package name against two fixed sets. Trusted packages are
 * left out of NetworkAppLoader's list entirely, while messaging and other always-on packages are
 * listed but left unselected. Both sets are filled once, in static initializers, when the class is
 * first used.
 */
package speedtest.networksecurity.internetspeedbooster.netusage;

import com.renlefen.common.whitelist.WhitelistProvider;

import java.util.HashSet;
import java.util.Set;

import speedtest.networksecurity.internetspeedbooster.NetBoosterApp;

class PackageFilter {
    // default trusted whitelist
    private static Set<String> trustedPackages = new HashSet<String>();
    static {
        // google play store
        trustedPackages.add("com.android.vending");

        // google services
        trustedPackages.add("com.google.android.gms");

        trustedPackages.add("com.xxoxx.play.flashlight");
        trustedPackages.add("com.metashow.flashlight");

        // Extra trusted names come from WhitelistProvider with the application instance, so the
        // class must not be loaded before NetBoosterApp has stored its instance. Whatever the
        // provider returns at that point is kept for the life of the process.
        for (String name : WhitelistProvider.get(
                NetBoosterApp.getInstance()).getPackages()) {
            trustedPackages.add(name);
        }
    }

    /**
     * A package present in both sets counts as trusted because the caller checks isTrusted first,
     * so com.google.android.gms is never listed.
     */
    private static Set<String> messagingPackages = new HashSet<String>();
    static {
        messagingPackages.add("com.tencent.mobileqq");// QQ
        messagingPackages.add("com.tencent.mm"); // WeChat
        messagingPackages.add("com.android.deskclock"); // system alarm
        messagingPackages.add("com.android.contacts"); // contacts
        messagingPackages.add("com.google.android.deskclock");
        messagingPackages.add("com.tencent.qqpimsecure"); // tencent guard
        messagingPackages.add("com.sonyericsson.eventstream");
        messagingPackages.add("com.sonyericsson.eventstream.legacywrapper");
        messagingPackages.add("com.sonyericsson.eventstream.telephonyplugin");
        messagingPackages.add("com.facebook.katana"); // Facebook
        messagingPackages.add("com.pandora.android"); // Pandora
        messagingPackages.add("com.skype.raider"); // skype
        messagingPackages.add("kik.android"); // kik
        messagingPackages.add("com.twitter.android"); // twitter

        messagingPackages.add("com.facebook.orca");
        messagingPackages.add("com.whatsapp");
        messagingPackages.add("com.jb.gosms"); // GOSMS
        messagingPackages.add("com.gau.go.launcherex"); // GO Launcher
        messagingPackages.add("jp.naver.line.android"); // LINE
        messagingPackages.add("com.google.android.music"); // Google Music
        messagingPackages.add("com.yahoo.mobile.client.android.im"); // Yahoo
                                                                     // Messenger
        messagingPackages.add("com.handcent.nextsms"); // Handcent SMS
        messagingPackages.add("com.google.android.calendar");
        messagingPackages.add("com.tencent.mm"); // WeChat
        messagingPackages.add("com.google.android.gm"); // Gmail
        messagingPackages.add("com.teslacoilsw.launcher"); // Nova Launcher
        messagingPackages.add("com.google.android.inputmethod.latin");
        messagingPackages.add("com.google.android.ears");
        messagingPackages.add("com.mxtech.videoplayer.ad");
        messagingPackages.add("com.alarmclock.xtreme.free");
        messagingPackages.add("com.nullsoft.winamp");
        messagingPackages.add("com.aws.android"); // weather bug
        messagingPackages.add("com.yahoo.mobile.client.android.mail");
        messagingPackages.add("com.google.android.apps.plus");
        messagingPackages.add("com.google.android.gms");
        messagingPackages.add("com.google.android.syncadapters.contacts");
    }

    /**
     * Whether the app's package is in the trusted list.
     */
    static boolean isTrusted(TrafficAppItem appInfo) {
        // The match is an exact, case-sensitive lookup of the package name.
        return trustedPackages.contains(appInfo.getPackageName());
    }

    static boolean isMessagingApp(TrafficAppItem appInfo) {
        return messagingPackages.contains(appInfo.getPackageName());
    }
}
