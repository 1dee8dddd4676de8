/*
 * Builds and launches a send intent for composing an email on behalf of native code. Recipients,
 * subject and body are fixed at construction, and attachments are added with AttachFile before
 * Show. Show writes each attachment into the app's files directory, shares the files through
 * FileProvider URIs with read permission, and starts an app chooser with REQUEST_CODE. When
 * OnMailComposingFinished is called, the written files are deleted and native code is notified
 * through mCppPointer.
 */
package com.belnevel.symphony;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MailComposer
{
	public static int REQUEST_CODE = 35533;
	
	private long				mCppPointer = 0;
	private SymphonyActivity    mActivity = null;
	private String				mAppSelector = null;
	private String[]  			mToArray;
	private String[]  			mCcArray;
	private String[]  			mBccArray;
	private String				mSubject;
	private String				mBody;
	private boolean				mIsBodyHtml;
	/**
	 * Parallel lists: entry i of the names matches entry i of the data. AttachFile is the only
	 * method that adds to them, so they grow together.
	 */
	private List<String>        mAttachmentsFileName = new ArrayList<String>();
	private List<byte[]>       mAttachmentsFileData = new ArrayList<byte[]>();
	
	
	public MailComposer(long cppPointer,
						SymphonyActivity activity,
						String appSelector,
						String[]  toArray,
						String[]  ccArray,
						String[]  bccArray,
						String subject,
						String body,
						boolean isBodyHtml)
	{
		mCppPointer  = cppPointer;
		mActivity    = activity;
		mAppSelector = appSelector;
		mToArray     = toArray;
		mCcArray     = ccArray;
		mBccArray    = bccArray;
		mSubject     = subject;
		mBody        = body;
		mIsBodyHtml  = isBodyHtml;
	}
	
	
	/**
	 * Only queues the data; nothing is written to disk until Show.
	 */
	public void AttachFile(String fileName, byte[] data)
	{
		mAttachmentsFileName.add(fileName);
		mAttachmentsFileData.add(data);
	}
	
	
	public void Show()
	{
		Intent intent = new Intent();
        
        if (mAttachmentsFileName != null && !mAttachmentsFileName.isEmpty())
        {
            // The files must be written before URIs are built, because the loop below skips any
            // file that does not exist.
            createAttachmentFiles();
            
            // The authority must match a FileProvider declared for the app; otherwise
            // getUriForFile throws, and the catch below drops that attachment.
            final String AUTHORITY = mActivity.getPackageName() + ".fileprovider";
            
            ArrayList<Uri>  attachments = new ArrayList<Uri>();
            
            // Two attachments with the same name share one file holding the later data, and that
            // file's URI is listed twice.
            for (String filename : mAttachmentsFileName)
            {
                try
                {
                    File file = new File(mActivity.getFilesDir(), filename);
                    // A file that could not be written is not attached.
                    if (!file.exists())
                        continue;
                    final Uri uri = FileProvider.getUriForFile(mActivity, AUTHORITY, file);
                    attachments.add(uri);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            ClipData clip = null;
            
            // The ClipData mirrors the URI list so the read-permission flag covers every
            // attachment, not only the first.
            for (int i = 0; i < attachments.size(); ++i)
            {
                if (i == 0)
                {
                    clip = ClipData.newRawUri("", attachments.get(0));
                }
                else
                {
                    clip.addItem(new ClipData.Item(attachments.get(i)));
                }
            }
            
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            intent.setClipData(clip);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        }
        else
        {
            intent.setAction(Intent.ACTION_SEND);
        }
                           
        if (mToArray != null && mToArray.length > 0)
		    intent.putExtra(Intent.EXTRA_EMAIL , mToArray);
		
        if (mCcArray != null && mCcArray.length > 0)
		    intent.putExtra(Intent.EXTRA_CC    , mCcArray);
		
        if (mBccArray != null && mBccArray.length > 0)
		    intent.putExtra(Intent.EXTRA_BCC   , mBccArray);
		
        if (mSubject != null && !mSubject.isEmpty())
		    intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
		
        // The MIME type follows the body: text/html when the body is HTML (converted with
        // Html.fromHtml), text/plain for plain text, and message/rfc822 when there is no body.
        if (mBody != null && !mBody.isEmpty())
		{
            if (mIsBodyHtml)
			{
				intent.setType("text/html");
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mBody));
			}
			else
			{
                intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, mBody);
			}
        }
        else
        {
            intent.setType("message/rfc822");
        }
        
        try
		{
            mActivity.startWaitingMailComposerResult(this);
            Intent chooser = Intent.createChooser(intent, mAppSelector);
			mActivity.startActivityForResult(chooser, REQUEST_CODE);
        }
		catch (Exception e)
		{
            e.printStackTrace();
        }
	}
	
	
	public void Hide()
	{
		
	}
	
	
	public void OnMailComposingFinished()
	{
		// Files are deleted before native code is notified, so they are already gone when native
		// code learns that composing ended.
		deleteAttachmentFiles();
		OnMailComposingFinished(mCppPointer);
	}
	
	
	// ----------------------------------------------------------------
	// Internal methods
	private void createAttachmentFile(String fileName, byte[] data)
	{
		File      file = null;
		File filesDir = null;
        
		filesDir = mActivity.getFilesDir();
		file = new File(filesDir, fileName);
		
		// An existing file with the same name is replaced, not appended to.
		if (file.exists())
			file.delete();
		
		FileOutputStream out = null;
        
		try
		{
			out = new FileOutputStream(file);
			out.write(data);
		}
        catch (IOException e)
		{
			e.printStackTrace();
			// A partly written file is removed so that Show does not attach it.
			file.delete();
		}
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e2)
                {
                }
            }
        }
	}
	
	
	private void createAttachmentFiles()
	{
       if (mAttachmentsFileName.size() != mAttachmentsFileData.size())
		{
            // TODO: Big error, process it if need later
            return;
		}
        
        for (int i = 0; i < mAttachmentsFileName.size(); ++i)
        {
			createAttachmentFile(mAttachmentsFileName.get(i), mAttachmentsFileData.get(i));
        }
	}
	
	
	private void deleteAttachmentFiles()
	{
        // Rebuilds the same paths that createAttachmentFile wrote, from the stored names.
        File filesDir = mActivity.getFilesDir();
        
		for (String filename : mAttachmentsFileName)
		{
            File file = new File(filesDir, filename);
            if (file.exists())
                file.delete();
		}
	}
	
    
    // ----------------------------------------------------------------
    // C++ links
    private native void	OnMailComposingFinished(long cppPointer);
}
