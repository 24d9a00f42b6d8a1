/*
 * Edits the signed-in customer's info under native graphics, so real bitmaps are drawn. A
 * malformed e-mail must stop the save; then the first name changes, and the avatar permission is
 * denied once, which must open no picker. On the second try it is granted and a generated PNG is
 * picked. After Done, the account must hold the new name and an avatar path, and the profile must
 * show the name and a red avatar, found by drawing its centre pixel.
 */
package com.bratedex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bratedex.AppRun;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Edit personal info: a malformed e-mail is refused; a new first name and an avatar from the gallery are saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditInfoTest {

    @Test
    public void newNameAndAvatarAreSaved() throws Exception {
        AppRun run = SignedIn.profile().tapText("Edit info").untilText("EDIT INFO");
        run.type(SignedIn.EMAIL, "ana.reyes@").tapText("Done").settle();
        assertTrue(run.texts().contains("Invalid email address"));
        // Checked over allTexts, so the success message must appear nowhere on screen.
        assertFalse("nothing saved", run.allTexts().contains("SUCCESSFULLY SAVED NEW INFORMATION."));
        run.type("ana.reyes@", SignedIn.EMAIL).type("Ana", "Anna");

        run.tapText("Change avatar").answerPermission(false);
        // Denying the permission must not start a pick activity for result.
        assertNull("no picker without the permission", picker(run));
        run.tapText("Change avatar").answerPermission(true);
        Intent picker = picker(run);
        assertEquals("image/*", picker.getType());
        // The picked picture goes back as a RESULT_OK answer to that same intent, with the file
        // URI as its data.
        run.answerResult(picker, Activity.RESULT_OK, new Intent().setData(picture(Color.RED)));

        run.tapText("Done").untilAnyText("SUCCESSFULLY SAVED NEW INFORMATION.");
        JsonObject ana = SignedIn.store().account(SignedIn.EMAIL);
        assertEquals("Anna", ana.get("firstname").getAsString());
        assertEquals(SignedIn.EMAIL, ana.get("email").getAsString());
        // The avatar is matched by the path piece /avatar/1- anywhere in custom_attributes, not by
        // its full value.
        assertTrue(ana.get("custom_attributes").toString(), ana.get("custom_attributes").toString().contains("/avatar/1-"));

        // The header shows first and last name with two spaces between them.
        run.tapInDialog("btn_done").untilText("ANNA  REYES");
        ImageView avatar = (ImageView) run.view("img_avatar");
        // The drawable is read again on each check until its centre turns red, since the image can
        // arrive after the screen.
        run.until("the new avatar", () -> centre(avatar.getDrawable()) == Color.RED);
    }

    /** The colour a drawable shows at its centre, or 0 when there is none. */
    private static int centre(Drawable drawable) {
        // Returns 0 when there is no drawable or it has no intrinsic size; 0 never equals
        // Color.RED, so the wait goes on.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) return 0;
        // The drawable is drawn at its own size into an ARGB bitmap, then the middle pixel is
        // read; for a 40-pixel width, x is 40 / 2 = 20.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Intent picker(AppRun run) {
        // Scans the intents started for result and returns the first with the pick action, or null
        // when none was started.
        return run.startedForResult().stream().filter(i -> Intent.ACTION_PICK.equals(i.getAction())).findFirst().orElse(null);
    }

    /** A picture in the gallery: a PNG file of one colour. */
    private static Uri picture(int color) throws Exception {
        // A 40×40 bitmap filled with the one colour is saved as PNG; quality 100 has no effect
        // because PNG is lossless.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Written to the app's cache dir as picked.png, so every call overwrites the same file;
        // try-with-resources closes the stream before the URI is returned.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
