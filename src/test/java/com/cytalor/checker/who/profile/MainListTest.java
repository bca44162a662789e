package com.cytalor.checker.who.profile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainListTest extends AppTestCase {
    @Test
    public void friendsPageFillsTheListWithNames() throws Exception {
        MainActivity main = filledMain();
        String firstId = AppState.allUsers.get(0).getUserName();
        assertEquals(standin.FacebookData.load().friends.get(0)[0], firstId);
        assertEquals(standin.FacebookData.load().friends.get(0)[1], AppState.allUsers.get(0).getLabel());
    }
}
