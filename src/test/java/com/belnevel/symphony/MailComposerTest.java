/*
 * Tests MailComposer, which wraps a send intent in a chooser that is started for a result.
 * Attachments are written to the activity's files directory and shared by content URI. When the
 * chooser's result comes back they are deleted and the engine is told, with the composer's id 11.
 * show() builds a composer with a title, one To and one Cc address, no Bcc, a subject, and the
 * given body and HTML flag. It can attach two files, then calls Show and returns the send intent
 * taken out of the chooser's EXTRA_INTENT.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belnevel.engine.EngineLog;
import com.belnevel.mediaapp.AndroidHost;
import com.belnevel.mediaapp.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MailComposerTest {
    private MainActivity mActivity;

    @Before
    public void startMain() throws Exception {
        mActivity = AndroidHost.startMainActivity();
        EngineLog.clear();
        AndroidHost.forgetFileProviderRoots();
    }

    private Intent show(String body, boolean isHtml, boolean withAttachments) {
        MailComposer composer = new MailComposer(11, mActivity, "Send report", new String[] {"support@example.com"},
                new String[] {"a@example.com"}, null, "Report", body, isHtml);
        if (withAttachments) {
            composer.AttachFile("log.txt", "line 1\n".getBytes());
            composer.AttachFile("shot.png", new byte[] {(byte)0x89, 'P', 'N', 'G'});
        }
        composer.Show();
        // Peeking leaves the started entry in place, so a test can take it later and feed it a
        // result.
        return shadowOf(mActivity).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void attachmentsAreSharedAndRemovedWhenTheChooserReturns() throws Exception {
        Intent send = show("Hello", false, true);
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(MailComposer.REQUEST_CODE, started.requestCode);
        assertEquals("Send report", started.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("text/plain", send.getType());
        assertArrayEquals(new String[] {"support@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] {"a@example.com"}, send.getStringArrayExtra(Intent.EXTRA_CC));
        // A null Bcc array must leave the extra out altogether.
        assertFalse(send.hasExtra(Intent.EXTRA_BCC));
        assertEquals("Report", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The attachments travel both as the stream list and as clip data, two items each.
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals(2, send.getClipData().getItemCount());
        assertEquals("content://kz.tele2.tv.fileprovider/files/log.txt", uris.get(0).toString());
        // Opening the URI through the content resolver shows that it resolves to the bytes that
        // were written.
        try (InputStream in = mActivity.getContentResolver().openInputStream(uris.get(0))) {
            assertEquals("line 1\n", new String(in.readAllBytes()));
        }
        assertTrue(new File(mActivity.getFilesDir(), "shot.png").exists());

        // Sending RESULT_OK with no data must trigger the engine callback and the deletion of both
        // attachment files.
        shadowOf(mActivity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("MailComposer.OnMailComposingFinished(11)", EngineLog.calls().get(0).toString());
        assertFalse(new File(mActivity.getFilesDir(), "log.txt").exists());
        assertFalse(new File(mActivity.getFilesDir(), "shot.png").exists());
    }

    @Test
    public void actionAndTypeFollowAttachmentsAndBody() {
        // The cases: no attachments gives a single send; an HTML body gives text/html, with the
        // text extra a CharSequence reading "Hello"; an empty body gives message/rfc822; a plain
        // non-empty body gives text/plain, as the first test shows.
        assertEquals(Intent.ACTION_SEND, show("Hello", false, false).getAction());
        Intent html = show("<b>Hello</b>", true, false);
        assertEquals("text/html", html.getType());
        assertEquals("Hello", html.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertEquals("message/rfc822", show("", false, false).getType());
    }
}
