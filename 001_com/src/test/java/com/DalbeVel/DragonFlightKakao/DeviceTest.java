/*
 * Drives MainActivity's static helpers on a started game and checks the results against
 * Robolectric's device state. Opened links and pages are read back from the intents the activity
 * started. Build fields, locale, screen qualifiers, installed packages, storage state and
 * preferences are set on the host so that each getter's answer can be predicted.
 */
package com.DalbeVel.DragonFlightKakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

/** Links and the web page, device and app information, storage and parameters. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * Registers a bare package with the app's package manager, filling in only the names, so that
     * lookups by package name find it.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        shadowOf(MainActivity.m_this.getPackageManager()).installPackage(info);
    }

    /**
     * Takes the next started activity, checks that it is a VIEW intent and returns its URI. Each
     * call consumes one intent, so calls must follow the opens in the same order.
     */
    private static Uri viewed(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void linksOpenTheirPagesAndFacebookTheAppWhenInstalled() {
        MainActivity activity = Game.start();
        MainActivity.OpenURL("http://example.com/event");
        assertEquals("http://example.com/event", viewed(activity).toString());
        MainActivity.OpenTwitter(1, "dragon_team");
        assertEquals("http://www.twitter.com/dragon_team", viewed(activity).toString());
        MainActivity.OpenFacebook("1234");
        assertEquals("http://www.facebook.com/1234", viewed(activity).toString());
        install("com.facebook.katana");
        MainActivity.OpenFacebook("1234");
        assertEquals("fb://profile/1234", viewed(activity).toString());
    }

    @Test
    public void pageOpensWithJavaScriptAndItsButtonClosesIt() {
        MainActivity activity = Game.start();
        MainActivity.OpenURLByPage("Notice", "Back", "http://example.com/notice");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent that OpenURLByPage started is used to build the page activity; the asserts
        // below check that it loads the URL with JavaScript on and labels its close button with
        // the given text.
        URLActivity page = Robolectric.buildActivity(URLActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        assertEquals("http://example.com/notice", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        Button close = page.findViewById(R.id.btn_close);
        assertEquals("Back", close.getText().toString());
        close.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void deviceAndAppInformationComeFromTheDevice() {
        // Build fields are set before Game.start, so anything read during startup already sees
        // them.
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("Model-9");
        ShadowBuild.setId("BUILD.42");
        ShadowBuild.setFingerprint("maker/model/9:15/BUILD.42:user/release-keys");
        ShadowBuild.setTags("release-keys");
        // The Korea locale is what gives "ko" and "ko_KR" below.
        Locale.setDefault(Locale.KOREA);
        MainActivity activity = Game.start();
        Signature signature = new Signature("cafe01");
        // The signature is attached to the package info after start; GetAndroidPackageSignature
        // must return its hashCode.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] {signature};

        assertEquals(signature.hashCode(), MainActivity.GetAndroidPackageSignature());
        assertEquals("1.0", MainActivity.GetCurrentVersion());
        assertEquals(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT), MainActivity.GetTimeZone());
        assertEquals(Build.VERSION.RELEASE, MainActivity.GetOSVersion());
        // Checks only that the primary ABI appears in the returned string.
        assertTrue(MainActivity.GetABIS().contains(Build.SUPPORTED_ABIS[0]));
        assertEquals("Maker", MainActivity.GetDeviceManufacture());
        assertEquals("Model-9", MainActivity.GetDeviceModel());
        assertEquals("BUILD.42", MainActivity.GetDeviceBuild());
        assertEquals("maker/model/9:15/BUILD.42:user/release-keys", MainActivity.GetDeviceInfo());
        assertEquals("ko", MainActivity.GetCurrentLanguage());
        assertEquals("ko_KR", MainActivity.GetDeviceLocale());
        // The qualifiers give 360x640 dp at xxhdpi, three pixels per dp, so 1080x1920 pixels.
        assertEquals(1080, MainActivity.GetDeviceWidth());
        assertEquals(1920, MainActivity.GetDeviceHeight());
    }

    @Test
    public void installedAppsAndRootingAreFound() {
        Game.start();
        install("com.kakao.talk");
        // The partial name "kakao.talk" finds the installed com.kakao.talk, and an absent package
        // gives 0.
        assertEquals(1, MainActivity.IsExistApp("kakao.talk"));
        assertEquals(0, MainActivity.IsExistApp("jp.naver.line"));

        // A device counts as rooted with test-keys build tags. The tags are put back to
        // release-keys before the package check, so only eu.chainfire.supersu makes the last
        // result true.
        ShadowBuild.setTags("release-keys");
        assertFalse(MainActivity.isDeviceRooted());
        ShadowBuild.setTags("test-keys");
        assertTrue(MainActivity.isDeviceRooted());
        ShadowBuild.setTags("release-keys");
        install("eu.chainfire.supersu");
        assertTrue(MainActivity.isDeviceRooted());
    }

    @Test
    public void storageFoldersCacheClearingAndLaunchParameters() throws Exception {
        MainActivity activity = Game.start();
        // The storage getters return the external cache and external files folders as path
        // strings.
        assertEquals(activity.getExternalCacheDir().toString(), MainActivity.GetExternalStorageDirectory());
        assertEquals(activity.getExternalFilesDir(null).toString(), MainActivity.GetExternalFileDirectory());
        File top = new File(activity.getExternalCacheDir(), "a.dat");
        File nested = new File(activity.getExternalCacheDir(), "sub/b.dat");
        nested.getParentFile().mkdirs();
        // One file at the top and one in a subfolder show that ClearCache deletes nested files as
        // well.
        assertTrue(top.createNewFile() && nested.createNewFile());
        MainActivity.ClearCache();
        assertFalse(top.exists());
        assertFalse(nested.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(1, MainActivity.IsExistSDCard());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(0, MainActivity.IsExistSDCard());
        // Free space is in MiB (1048576 bytes); the 64 MiB tolerance allows for space changing
        // between the two reads.
        long freeMb = Environment.getExternalStorageDirectory().getUsableSpace() / 1048576L;
        assertTrue(Math.abs(MainActivity.GetFreeDiskspace() - freeMb) < 64);

        // The referrer is read from key "referrer" in the "pref" preferences and is empty until
        // set; commit writes synchronously, so the next read sees it.
        assertEquals("", MainActivity.GetReferrer());
        activity.getSharedPreferences("pref", 0).edit().putString("referrer", "utm_source=invite").commit();
        assertEquals("utm_source=invite", MainActivity.GetReferrer());
        assertEquals("", MainActivity.GetUrlParameter());
    }
}
