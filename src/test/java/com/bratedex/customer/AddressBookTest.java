/*
 * Uses the signed-in profile's address book to add, edit and delete an address, checking each step
 * on screen and in the account the shop server keeps. The first save lacks a name and must be
 * refused with nothing stored; the second stores the new address first in the list, with the old
 * default second. The edit must keep the address id, and the delete must bring the list back to
 * one.
 */
package com.bratedex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratedex.AppRun;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Add and edit an address from the address book; the list and delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    @Test
    public void addEditAndDeleteAnAddress() throws Exception {
        // The account starts with one default address, shown in full on a single line.
        AppRun run = SignedIn.profile().tapText("Address book").untilText("DEFAULT SHIPPING ADDRESS");
        assertTrue(run.texts().contains("12 Jupiter Street, Bel-Air, Makati, Metro Manila, 1209, Philippines"));

        run.tapText("Add address").type("Enter address title", "Office").type("Street name", "8 Ayala Avenue");
        run.tapText("Select state").tapText("Metro Manila").tapText("Select city").tapText("Makati").settle();
        run.tapText("Select Barangay").tapText("Poblacion").type("Enter mobile number", "9170001111").tapText("ADD ADDRESS").settle();
        assertTrue("an empty name is refused", run.texts().contains("Cannot be empty"));
        // The refused save must leave the account with its single address.
        assertEquals(1, SignedIn.store().account(SignedIn.EMAIL).getAsJsonArray("addresses").size());

        run.type("Enter last name", "Reyes").type("Enter first name", "Ana").tapText("ADD ADDRESS");
        run.untilAnyText("SUCCESSFULLY ADDED ‘OFFICE’ TO ADDRESS BOOK.").tapInDialog("btn_done").untilText("Office");
        JsonArray addresses = SignedIn.store().account(SignedIn.EMAIL).getAsJsonArray("addresses");
        assertEquals(2, addresses.size());
        // The new address comes back first in the account's list, ahead of the default.
        JsonObject office = addresses.get(0).getAsJsonObject();
        assertEquals("8 Ayala Avenue", office.getAsJsonArray("street").get(0).getAsString());
        assertFalse(office.has("default_shipping"));
        // Adding an address must not move default_shipping away from the existing one.
        assertTrue("the default stays", addresses.get(1).getAsJsonObject().get("default_shipping").getAsBoolean());

        // tapInRow reaches the edit button in the Office row, and typing over the old street text
        // replaces it.
        run.tapInRow("Office", "tv_edit_info").untilText("8 Ayala Avenue").type("8 Ayala Avenue", "10 Ayala Avenue").tapText("SUBMIT");
        run.untilAnyText("SUCCESSFULLY EDITED ‘OFFICE’").tapInDialog("btn_done").untilText("ADDRESS BOOK");
        office = SignedIn.store().account(SignedIn.EMAIL).getAsJsonArray("addresses").get(0).getAsJsonObject();
        assertEquals("10 Ayala Avenue", office.getAsJsonArray("street").get(0).getAsString());
        // addresses was read before the edit, so matching its id with the fresh one shows the edit
        // updated the same entry rather than adding another.
        assertEquals("same address", addresses.get(0).getAsJsonObject().get("id"), office.get("id"));

        run.tapInRow("Office", "rlt_delete").untilAnyText("ARE YOU SURE YOU WANT TO DELETE THIS ADDRESS?").tapInDialog("btn_positive");
        run.untilAnyText("SUCCESSFULLY DELETED ADDRESS.").tapInDialog("btn_done");
        run.until("the list without it", () -> !run.texts().contains("Office"));
        // After the delete, the account is back to one address.
        assertEquals(1, SignedIn.store().account(SignedIn.EMAIL).getAsJsonArray("addresses").size());
    }
}
