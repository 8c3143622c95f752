package com.example.ui.screens.sender

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.example.api.FoodOrderInfo
import com.example.data.model.UserPrivacySettings
import com.example.data.model.isLongDistance
import com.example.ui.screens.ReorderRequest
import com.example.ui.screens.SenderTrackShare
import com.example.ui.util.LdShare
import com.example.ui.viewmodel.DeliveryViewModel

// Top-level helpers of the sender workspace: readers and writers for its delegated
// state, small click and callback handlers that update that state, and the share
// actions for a booked long-distance delivery.

private fun readPrivacy(privacyDelegate: State<UserPrivacySettings>): UserPrivacySettings = privacyDelegate.value

private fun readSenderName(senderNameDelegate: State<String>): String = senderNameDelegate.value

private fun readSenderPhone(senderPhoneDelegate: State<String>): String = senderPhoneDelegate.value

private fun readSenderBookings(senderBookingsDelegate: State<Set<Long>>): Set<Long> = senderBookingsDelegate.value

private fun readLdCodes(ldCodesDelegate: State<Map<Long, com.example.api.LdCodes>>): Map<Long, com.example.api.LdCodes> = ldCodesDelegate.value

private fun readLdJustBooked(ldJustBookedDelegate: State<DeliveryViewModel.LdJustBooked?>): DeliveryViewModel.LdJustBooked? = ldJustBookedDelegate.value

private fun readLastBooked(lastBookedDelegate: State<Long?>): Long? = lastBookedDelegate.value

private fun readExtrasMap(extrasMapDelegate: State<Map<Long, com.example.api.DeliveryExtras>>): Map<Long, com.example.api.DeliveryExtras> = extrasMapDelegate.value

/**
 * Tab names are plain strings compared with ==, so "send", "track" and "food" must be spelled the
 * same everywhere.
 */
private fun createTabState(): MutableState<String> = mutableStateOf("send")

private fun readTab(tabDelegate: MutableState<String>): String = tabDelegate.value

private fun writeTab(tabDelegate: MutableState<String>, tab: String) { tabDelegate.value = tab }

private fun createStepState(): MutableState<Int> = mutableStateOf(0)

private fun readStep(stepDelegate: MutableState<Int>): Int = stepDelegate.value

private fun writeStep(stepDelegate: MutableState<Int>, step: Int) { stepDelegate.value = step }

private fun createShowAccountState(): MutableState<Boolean> = mutableStateOf(false)

private fun readShowAccount(showAccountDelegate: MutableState<Boolean>): Boolean = showAccountDelegate.value

private fun writeShowAccount(showAccountDelegate: MutableState<Boolean>, show: Boolean) { showAccountDelegate.value = show }

/**
 * Null means no booking is selected.
 */
private fun createSelectedIdState(): MutableState<Long?> = mutableStateOf(null)

private fun readSelectedId(selectedIdDelegate: MutableState<Long?>): Long? = selectedIdDelegate.value

private fun writeSelectedId(selectedIdDelegate: MutableState<Long?>, id: Long?) { selectedIdDelegate.value = id }

private fun createTrackSegmentState(): MutableState<Int> = mutableStateOf(0)

private fun readTrackSegment(trackSegmentDelegate: MutableState<Int>): Int = trackSegmentDelegate.value

private fun writeTrackSegment(trackSegmentDelegate: MutableState<Int>, segment: Int) { trackSegmentDelegate.value = segment }

private fun readFoodSub(foodSubDelegate: MutableState<Boolean>): Boolean = foodSubDelegate.value

private fun writeFoodSub(foodSubDelegate: MutableState<Boolean>, sub: Boolean) { foodSubDelegate.value = sub }

private fun readOpenFoodId(openFoodIdDelegate: MutableState<Long?>): Long? = openFoodIdDelegate.value

private fun writeOpenFoodId(openFoodIdDelegate: MutableState<Long?>, id: Long?) { openFoodIdDelegate.value = id }

private fun readReorderReq(reorderReqDelegate: MutableState<com.example.ui.screens.ReorderRequest?>): com.example.ui.screens.ReorderRequest? = reorderReqDelegate.value

private fun writeReorderReq(reorderReqDelegate: MutableState<com.example.ui.screens.ReorderRequest?>, request: com.example.ui.screens.ReorderRequest?) { reorderReqDelegate.value = request }

private fun readBanner(bannerDelegate: MutableState<TrackBanner?>): TrackBanner? = bannerDelegate.value

private fun writeBanner(bannerDelegate: MutableState<TrackBanner?>, banner: TrackBanner?) { bannerDelegate.value = banner }

private fun readTouched(touchedDelegate: MutableState<Boolean>): Boolean = touchedDelegate.value

private fun writeTouched(touchedDelegate: MutableState<Boolean>, touched: Boolean) { touchedDelegate.value = touched }

private fun readFoodOrders(foodOrdersDelegate: MutableState<List<FoodOrderInfo>?>): List<FoodOrderInfo>? = foodOrdersDelegate.value

private fun writeFoodOrders(foodOrdersDelegate: MutableState<List<FoodOrderInfo>?>, list: List<FoodOrderInfo>?) { foodOrdersDelegate.value = list }

private fun readStartDecided(startDecidedDelegate: MutableState<Boolean>): Boolean = startDecidedDelegate.value

private fun writeStartDecided(startDecidedDelegate: MutableState<Boolean>, decided: Boolean) { startDecidedDelegate.value = decided }

private fun readWithdrawn(withdrawnDelegate: MutableState<Set<Long>>): Set<Long> = withdrawnDelegate.value

private fun writeWithdrawn(withdrawnDelegate: MutableState<Set<Long>>, set: Set<Long>) { withdrawnDelegate.value = set }

private fun hideAccount(showAccountDelegate: MutableState<Boolean>) { writeShowAccount(showAccountDelegate, false) }

/**
 * Moves back exactly one step from the current value, with no bound checked here.
 */
private fun stepBack(stepDelegate: MutableState<Int>) { writeStep(stepDelegate, readStep(stepDelegate) - 1) }

/**
 * Opening the account panel also sets touched, while both hide helpers leave touched as it is.
 */
private fun showAccountAndTouch(showAccountDelegate: MutableState<Boolean>, touchedDelegate: MutableState<Boolean>) { writeShowAccount(showAccountDelegate, true); writeTouched(touchedDelegate, true) }

private fun hideAccountFromPanel(showAccountDelegate: MutableState<Boolean>) { writeShowAccount(showAccountDelegate, false) }

/**
 * Opens tracking at segment 1, not the 0 the tab bar uses, and closes the account panel first.
 * Unlike onTabSelected, it leaves the touched flag unchanged.
 */
private fun openTrackTab(showAccountDelegate: MutableState<Boolean>, tabDelegate: MutableState<String>, trackSegmentDelegate: MutableState<Int>) { writeShowAccount(showAccountDelegate, false); writeTab(tabDelegate, "track"); writeTrackSegment(trackSegmentDelegate, 1) }

/**
 * Sets touched before moving to the given step.
 */
private fun touchAndSetStep(touchedDelegate: MutableState<Boolean>, stepDelegate: MutableState<Int>, it: Int) { writeTouched(touchedDelegate, true); writeStep(stepDelegate, it) }

private fun selectBooking(selectedIdDelegate: MutableState<Long?>, it: Long) { writeSelectedId(selectedIdDelegate, it) }

/**
 * Returns to the first step of the send flow, the same tab and step values the create helpers
 * start with.
 */
private fun resetToSend(tabDelegate: MutableState<String>, stepDelegate: MutableState<Int>) { writeTab(tabDelegate, "send"); writeStep(stepDelegate, 0) }

/**
 * Long-distance requests restart the send flow at step 0 while all others jump straight to step 3.
 * The view model is told to send again before the tab and step change.
 */
private fun resendAndRoute(vm: DeliveryViewModel, tabDelegate: MutableState<String>, stepDelegate: MutableState<Int>, o: com.example.data.model.DeliveryRequest) { vm.sendAgain(o); writeTab(tabDelegate, "send"); writeStep(stepDelegate, if (o.isLongDistance()) 0 else 3) }

/**
 * Stores the food order id and switches the tab to "food".
 */
private fun openFood(openFoodIdDelegate: MutableState<Long?>, tabDelegate: MutableState<String>, id: Long) { writeOpenFoodId(openFoodIdDelegate, id); writeTab(tabDelegate, "food") }

/**
 * Records both the order id and its restaurant id for the food tab, then switches to it.
 */
private fun reorderFood(reorderReqDelegate: MutableState<ReorderRequest?>, tabDelegate: MutableState<String>, o: FoodOrderInfo) { writeReorderReq(reorderReqDelegate, ReorderRequest(o.id, o.restoId)); writeTab(tabDelegate, "food") }

private fun clearBanner(bannerDelegate: MutableState<TrackBanner?>) { writeBanner(bannerDelegate, null) }

private fun setFoodSub(foodSubDelegate: MutableState<Boolean>, it: Boolean) { writeFoodSub(foodSubDelegate, it) }

private fun clearOpenFood(openFoodIdDelegate: MutableState<Long?>) { writeOpenFoodId(openFoodIdDelegate, null) }

private fun clearReorder(reorderReqDelegate: MutableState<ReorderRequest?>) { writeReorderReq(reorderReqDelegate, null) }

/**
 * Any tab-bar choice marks the workspace as touched and closes the account panel. Picking "track"
 * here always resets the segment to 0, unlike openTrackTab, which lands on 1.
 */
private fun onTabSelected(touchedDelegate: MutableState<Boolean>, showAccountDelegate: MutableState<Boolean>, tabDelegate: MutableState<String>, trackSegmentDelegate: MutableState<Int>, t: String) { writeTouched(touchedDelegate, true); writeShowAccount(showAccountDelegate, false); writeTab(tabDelegate, t); if (t == "track") writeTrackSegment(trackSegmentDelegate, 0) }

/**
 * When the message is null, nothing is shared. The recipient phone always comes from the booked
 * delivery.
 */
private fun shareWhatsApp(message: String?, context: Context, b: DeliveryViewModel.LdJustBooked) { message?.let { LdShare.whatsApp(context, b.recipientPhone, it) } }

private fun shareSms(message: String?, context: Context, b: DeliveryViewModel.LdJustBooked) { message?.let { LdShare.sms(context, b.recipientPhone, it) } }

/**
 * Unlike the WhatsApp and SMS helpers, this one takes no recipient and shares only the message. A
 * null message does nothing.
 */
private fun shareAny(message: String?, context: Context) { message?.let { LdShare.any(context, it) } }

/**
 * Clears only the view model's just-booked value; the workspace state here stays as it is.
 */
private fun clearJustBooked(vm: DeliveryViewModel) { vm.ldJustBooked.value = null }

@Composable
private fun ldBookedTrackShare(vm: DeliveryViewModel, b: DeliveryViewModel.LdJustBooked, lang: String) {
    // The fixed tag keeps this share block distinct from other SenderTrackShare uses.
    SenderTrackShare(vm, b.backendId, b.recipientPhone, lang, tag = "ld_booked_track_share")
}
