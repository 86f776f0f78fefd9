/*
 * Shows the keyboard service over an editor that accepts image content and opens the stamp list,
 * with a local keyboard server running. It then checks the preview dialog's two buttons. Send must
 * hand the editor a FileProvider content URI for a file under filesDir/temp, and save must write
 * one picture into the public Pictures folder and show a toast. preview() waits until the list
 * holds enough items and the send button is enabled, and tearDown stops the server the test
 * started.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sydalor.momentdiary.keyboard.MomentDiaryInputService;
import com.sydalor.momentdiary.keyboard.MomentDiaryInputServiceTest;
import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.KeyboardSDKTest;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import keyboardserver.KeyboardServer;

import org.junit.After;
import com.sydalor.momentdiary.storage.FileProviderRoots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StampViewTest {

    @Before
    public void forgetEarlierTestsFolders() {
        FileProviderRoots.forget();
    }

    /**
     * Set only by the test that starts a server and null otherwise, hence the check in tearDown.
     */
    private KeyboardServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Taps the n-th stamp of the open stamp list, and waits for its preview.
     */
    private static View preview(View inputView, int n) throws Exception {
        ViewPager pager = (ViewPager) inputView.findViewById(R.id.stamp_view_view_pager);
        // An array, so the polling lambda can store the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        KeyboardSDKTest.waitFor(() -> {
            // The pager may have no page yet, and the page's list may hold n items or fewer; both
            // cases make the wait retry. For n = 1 the list needs at least two children.
            list[0] = pager.getChildCount() == 0 ? null : (RecyclerView) pager.getChildAt(0).findViewById(R.id.stamp_list_recycler_view);
            return list[0] != null && list[0].getChildCount() > n;
        });
        list[0].getChildAt(n).performClick();
        // The preview dialog is a view inside the input view's hierarchy, so it is found from the
        // root.
        View dialog = inputView.findViewById(R.id.stamp_preview_dialog);
        // The enabled send button is the sign the dialog is ready to act on.
        KeyboardSDKTest.waitFor(() -> dialog.findViewById(R.id.stamp_preview_send_button).isEnabled());
        return dialog;
    }

    @Test
    public void sendsAndSavesStamp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyboardSDKTest.resetSdk();
        server = KeyboardSDKTest.startServer();
        KeyboardSDK.sharedInstance(app).setupInActivity();
        // The test waits until the application info reports stamps as available before showing the
        // keyboard.
        KeyboardSDKTest.waitFor(() -> DatabaseManager.sharedInstance(app).getApplicationInfo().isStampAvailable());

        EditText editText = MomentDiaryInputServiceTest.editor();
        List<Uri> received = new ArrayList<>();
        // The listener records the first clip item's URI and returns null, which tells the editor
        // that all of the content was consumed.
        editText.setOnReceiveContentListener(new String[] {"image/*"}, (view, payload) -> {
            ClipData clip = payload.getClip();
            received.add(clip.getItemAt(0).getUri());
            return null;
        });
        EditorInfo info = new EditorInfo();
        info.packageName = app.getPackageName();
        MomentDiaryInputService service = MomentDiaryInputServiceTest.showKeyboard(editText, info);
        // Pressing the STAMP key switches the keyboard to the stamp view looked up on the next
        // line.
        MomentDiaryInputServiceTest.keyboard(service).pressKey(Keyboard.STAMP, 0);
        View inputView = service.getWindow().findViewById(R.id.stamp_view).getRootView();

        View dialog = preview(inputView, 0);
        dialog.findViewById(R.id.stamp_preview_send_button).performClick();
        // The editor got the picture as a content URI of the app's FileProvider.
        File[] sent = new File(app.getFilesDir(), "temp").listFiles();
        // The sent picture is the only file in filesDir/temp, and its URI must use the authority
        // package name plus .fileprovider.
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", sent[0]), received.get(0));
        assertNotNull(BitmapFactory.decodeFile(sent[0].getPath()));
        assertFalse(dialog.isShown());

        // Saving writes to external storage, so write permission is granted before the second
        // stamp.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog = preview(inputView, 1);
        dialog.findViewById(R.id.stamp_preview_save_button).performClick();
        assertEquals("スタンプ画像を保存しました", ShadowToast.getTextOfLatestToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // The Pictures folder must hold exactly one folder, with exactly one file inside it.
        assertTrue(saved.length == 1 && saved[0].listFiles().length == 1);
    }
}
