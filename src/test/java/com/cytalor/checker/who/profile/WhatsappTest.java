/*
 * Tests of the WhatsApp page. The first checks how each contact is given a photo from files in the
 * WhatsApp profile photo folder on external storage, or keeps the contact's own photo. The second
 * checks the dialog shown when no contact belongs to WhatsApp. whatsappTab registers the contacts
 * provider before building the tabs and turns to page 4; contacts are added before calling it.
 */
package com.cytalor.checker.who.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import profile.visitor.fb.fbook.stalker.R;
import standin.ContactsStandIn;

public class WhatsappTest extends AppTestCase {
    static PagerTabsActivity whatsappTab() {
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
        PagerTabsActivity tabs = TabsTest.tabs();
        tabs.viewPager.setCurrentItem(4);
        return tabs;
    }

    @Test
    public void photosAreMatchedByTheContactNameInTheFileName() throws Exception {
        ContactsStandIn.add("Anna Grove", "+491", "com.whatsapp", null);
        ContactsStandIn.add("Ben Lund", "+492", "com.whatsapp", null);
        ContactsStandIn.add("Clara Marsh", "+493", "com.whatsapp", null);
        ContactsStandIn.add("Dora North", "+494", "com.whatsapp", "content://com.android.contacts/contacts/4/photo");
        File dir = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Profile Photos");
        dir.mkdirs();
        File anna = new File(dir, "IMG Anna Grove.jpg");
        File ben = new File(dir, "Ben Lund 2.png");
        // Two image files contain a contact's name with extra text around it. The third has a
        // contact's name but a .txt extension. The fourth has no matching contact.
        for (File file : new File[]{anna, ben, new File(dir, "Clara Marsh.txt"), new File(dir, "Zoe Vale.gif")}) {
            file.createNewFile();
        }
        final FragmentWhatsapp whatsapp = whatsappTab().tabsAdapter.fifthFragment;
        // the tab scans the device folder in the background, then matches
        assertTrue(waitFor(() -> !whatsapp.loadingDialog.isShowing()));
        // Three files count as photos, so the .txt file is left out while the unmatched .gif is
        // kept.
        assertEquals(3, whatsapp.photoFiles.size());
        assertEquals(anna.getAbsolutePath(), whatsapp.contacts.get(0).getPhotoUri().toString());
        assertEquals(ben.getAbsolutePath(), whatsapp.contacts.get(1).getPhotoUri().toString());
        // Clara matches only the .txt file, so she gets the default drawable. Dora has her own
        // photo address, which is kept.
        assertEquals("drawable/user_image", whatsapp.contacts.get(2).getPhotoUri().toString());
        assertEquals("content://com.android.contacts/contacts/4/photo", whatsapp.contacts.get(3).getPhotoUri().toString());
    }

    @Test
    public void noWhatsappContactsGiveTheNoUsersDialog() throws Exception {
        ContactsStandIn.add("Other Account", "+491", "com.google", null);
        PagerTabsActivity tabs = whatsappTab();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertEquals(tabs.getString(R.string.no_users), TabsTest.dialogText(first, R.id.dialog_text));
        first.findViewById(R.id.dialog_ok).performClick();
        TabsTest.loadMore(tabs);
        Dialog again = ShadowDialog.getLatestDialog();
        // After OK, load more opens a second, new no-users dialog, not the old one again.
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        assertEquals(tabs.getString(R.string.no_users), TabsTest.dialogText(again, R.id.dialog_text));
    }
}
