/*
 * Drives MainActivity's dialog, coupon, clipboard and text helpers on a started game. The state
 * each helper reports is then checked through its static getters, the fields it exposes and the
 * calls the engine recorded. Dialog buttons are clicked on the newest alert dialog, and the main
 * looper is idled wherever the code under test posts work, so the asserts see its effects.
 */
package com.DalbeVel.DragonFlightKakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.Engine;

/** Dialogs, coupon fields, clipboard, text images and font metrics. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Clicks a button on the newest alert dialog, then idles the main looper so that posted work,
     * such as dismissal and flag updates, has run before the caller asserts. Returns that dialog.
     */
    private static AlertDialog press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void messageBoxesShowTheirTextsAndTheModalOneIsOpenUntilPressed() {
        Game.start();
        MainActivity.OpenMessageBox("Notice", "Server is busy", "OK");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(dialog).getTitle().toString());
        assertEquals("Server is busy", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The modal flag reads 0 before opening, 1 while the box is shown and 0 again after its
        // button is pressed.
        assertEquals(0, MainActivity.IsOpenModalMessageBox());
        MainActivity.OpenModalMessageBox("Wait", "Updating", "Close");
        assertEquals(1, MainActivity.IsOpenModalMessageBox());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, MainActivity.IsOpenModalMessageBox());
    }

    @Test
    public void inputDialogReturnsTheTypedTextWhenAcceptedAndNothingWhenCancelled() {
        Game.start();
        MainActivity.OpenInputDialog("Name", "", "OK", "Cancel");
        assertEquals(1, MainActivity.IsOpenInputDialog());
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDialogUserInput)).setText("dragon");
        // Accepting dismisses the dialog, clears the open flag and keeps the typed text.
        assertFalse(press(DialogInterface.BUTTON_POSITIVE).isShowing());
        assertEquals(0, MainActivity.IsOpenInputDialog());
        assertEquals("dragon", MainActivity.GetInputDialogText());

        MainActivity.OpenInputDialog("Name", "", "OK", "Cancel");
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDialogUserInput)).setText("typed");
        // Cancelling keeps nothing: the text reads empty even though "typed" was entered and
        // "dragon" was kept before.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, MainActivity.IsOpenInputDialog());
        assertEquals("", MainActivity.GetInputDialogText());
    }

    @Test
    public void theBackKeyClosesTheInputDialogAndTheModalBox() {
        Game.start();
        MainActivity.OpenInputDialog("Name", "", "OK", "Cancel");
        // Both dialogs are open when back is pressed, and a single idle afterwards must clear both
        // flags.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        MainActivity.OpenModalMessageBox("Wait", "Updating", "Close");
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MainActivity.IsOpenInputDialog());
        assertEquals(0, MainActivity.IsOpenModalMessageBox());
    }

    @Test
    public void closeAndQuitDialogsEndTheRendererAndTheCloseDialogNeedsItAlive() {
        Game.start();
        MainActivity.showCloseDialog("Quit?", "Leave the game", "Yes", "No");
        assertEquals("Quit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Pressing Yes ends the renderer by clearing DemoRenderer.ms_isAlive.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(DemoRenderer.ms_isAlive);

        // While the renderer is not alive, showCloseDialog shows nothing, so the count of shown
        // dialogs stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity.showCloseDialog("Quit?", "Leave the game", "Yes", "No");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Set alive by hand so that the quit box can be seen to clear it again.
        DemoRenderer.ms_isAlive = true;
        MainActivity.OpenQuitMessageBox("Maintenance", "Come back later", "OK");
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(DemoRenderer.ms_isAlive);
    }

    @Test
    public void couponFieldsTakeFourCharactersEachAndMoveTheFocusOn() {
        MainActivity activity = Game.start();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertEquals("---", MainActivity.GetCouponID());
        // Enabling posts its work to the main thread; idling lets the first field take focus and
        // the soft keyboard appear.
        MainActivity.EnableCouponTextFields();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.m_editText1.isFocused());
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // Five typed characters keep four, focus moves to the next field, and the engine gets the
        // ID with the other fields empty, "AAAA---".
        MainActivity.m_editText1.setText("AAAAA");
        assertTrue(MainActivity.m_editText2.isFocused());
        assertTrue(Engine.calls().contains("nativeOnChangeCouponID(AAAA---)"));
        MainActivity.m_editText2.setText("BBBB");
        MainActivity.m_editText3.setText("CCCC");
        assertTrue(MainActivity.m_editText4.isFocused());
        MainActivity.m_editText4.setText("DDDD");
        // The ID joins the four fields with '-', so with all of them empty it reads "---".
        assertEquals("AAAA-BBBB-CCCC-DDDD", MainActivity.GetCouponID());
        // The last coupon call the engine received carries the full ID.
        assertEquals("nativeOnChangeCouponID(AAAA-BBBB-CCCC-DDDD)",
                Engine.calls().stream().filter(c -> c.startsWith("nativeOnChangeCouponID")).reduce((a, b) -> b).get());

        MainActivity.HideKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        View layout = MainActivity.m_editTextLayout1;
        // Disabling hides the layout and drops the field references, so the ID falls back to
        // "---".
        MainActivity.DisableCouponTextFields();
        assertEquals(View.GONE, layout.getVisibility());
        assertNull(MainActivity.m_editText1);
        assertEquals("---", MainActivity.GetCouponID());
    }

    @Test
    public void clipboardGivesBackTheTextSetAndNothingWhenEmpty() {
        Game.start();
        // An empty clipboard gives "" rather than null.
        assertEquals("", MainActivity.GetTextFromClipboard());
        MainActivity.SetTextToClipboard("ABCD-1234");
        assertEquals("ABCD-1234", MainActivity.GetTextFromClipboard());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textImagesGoToTheEngineAndFontSizesGrowWithTheFont() {
        // Native graphics mode measures real text, so the reported width and height are nonzero.
        Game.start();
        assertEquals(1, MainActivity.CreateTextImage("Score 100", "sans-serif", 24));
        List<String> calls = Engine.calls();
        String call = calls.get(calls.size() - 1);
        // The call is recorded as nativeOnCreateTextImage(width, height, byte[n]); the prefix and
        // the closing parenthesis are cut off and the rest is split on ", ".
        String[] parts = call.substring("nativeOnCreateTextImage(".length(), call.length() - 1).split(", ");
        int width = Integer.parseInt(parts[0]);
        int height = Integer.parseInt(parts[1]);
        assertTrue(width > 0 && height > 0);
        // Four bytes per pixel: for example, a 100x30 image would be byte[12000].
        assertEquals("byte[" + width * height * 4 + "]", parts[2]);

        Engine.clear();
        // Empty text returns 0 and makes no engine call.
        assertEquals(0, MainActivity.CreateTextImage("", "sans-serif", 24));
        assertTrue(Engine.calls().isEmpty());

        // Each font metric is positive and larger at size 40 than at size 12 for the same font.
        assertTrue(MainActivity.GetFontMaxBBox("sans-serif", 12) > 0);
        assertTrue(MainActivity.GetFontMaxBBox("sans-serif", 40) > MainActivity.GetFontMaxBBox("sans-serif", 12));
        assertTrue(MainActivity.GetFontMaxTop("sans-serif", 12) > 0);
        assertTrue(MainActivity.GetFontMaxTop("sans-serif", 40) > MainActivity.GetFontMaxTop("sans-serif", 12));
        assertTrue(MainActivity.GetFontMaxAscent("sans-serif", 12) > 0);
        assertTrue(MainActivity.GetFontMaxAscent("sans-serif", 40) > MainActivity.GetFontMaxAscent("sans-serif", 12));
    }
}
