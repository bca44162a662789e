package com.cytalor.checker.who.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import profile.visitor.fb.fbook.stalker.R;
import standin.ContactsStandIn;

public class WhatsappTest extends AppTestCase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static PagerTabsActivity whatsappTab() {
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
        PagerTabsActivity tabs = TabsTest.tabs();
        tabs.viewPager.setCurrentItem(4);
        return tabs;
    }

    File photo(String name) throws Exception {
        return folder.newFile(name);
    }

    @Test
    public void photosAreMatchedByTheContactNameInTheFileName() throws Exception {
        ContactsStandIn.add("Anna Grove", "+491", "com.whatsapp", null);
        ContactsStandIn.add("Ben Lund", "+492", "com.whatsapp", null);
        ContactsStandIn.add("Clara Marsh", "+493", "com.whatsapp", null);
        ContactsStandIn.add("Dora North", "+494", "com.whatsapp", "content://com.android.contacts/contacts/4/photo");
        File anna = photo("IMG Anna Grove.jpg");
        File ben = photo("Ben Lund 2.png");
        photo("Clara Marsh.txt");
        photo("Zoe Vale.gif");
        final FragmentWhatsapp whatsapp = whatsappTab().tabsAdapter.fifthFragment;
        // the tab's own scan of the device folder runs in the background first
        assertTrue(waitFor(() -> !whatsapp.loadingDialog.isShowing()));
        whatsapp.scanDirectory(folder.getRoot().getPath());
        whatsapp.matchPhotosToContacts();
        assertEquals(3, whatsapp.photoFiles.size());
        assertEquals(anna.getPath(), whatsapp.contacts.get(0).getPhotoUri().toString());
        assertEquals(ben.getPath(), whatsapp.contacts.get(1).getPhotoUri().toString());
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
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        assertEquals(tabs.getString(R.string.no_users), TabsTest.dialogText(again, R.id.dialog_text));
    }
}
