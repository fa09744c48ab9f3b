/*
 * Exercises the queue screen after a login: the list that the socket's INIT frame fills, changes
 * pushed by other devices, calling, closing and undo, search, QR scans, opening and closing the
 * room, switching rooms and recreation. peer posts straight to the backend with its own
 * OkHttpClient and acts as another device of the same room, so the screen learns of each change
 * only through its socket, and tests settle until the rows show it. Rows come from a 20000 px
 * layout keyed by queue number, and request bodies are parsed with Gson so their fields can be
 * compared as numbers.
 */
package queq.hospital.room

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.CompoundButton
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mivovel.libqueqservice.service.QueQService
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import queq.hospital.room.activity.LoginActivity
import queq.hospital.room.activity.QueueActivity
import queq.hospital.room.activity.status.ContainerContentActivity
import queq.hospital.room.customview.dialog.DialogDetail
import queq.hospital.room.utils.getDataConfigLanguage
import java.time.Duration

class QueueScreenTest : AppTest() {
    /**
     * A getter, so each read returns the language config loaded at that moment.
     */
    private val config get() = getDataConfigLanguage(app)

    /** Logs in as the launcher does and opens the queue screen the login starts, with its socket's INIT frame shown. */
    private fun openQueue(user: String = "nurse1", station: String = "OPD01"): QueueActivity {
        logIn(user, station)
        val queue = Robolectric.buildActivity(QueueActivity::class.java).setup().get()
        // The list stays empty until the INIT frame arrives, so a non-empty list marks the screen
        // as ready.
        settle(8000) { rows(queue).isNotEmpty() }
        return queue
    }

    private fun rows(activity: QueueActivity): Map<String, View> {
        // A 20000 px height lays out every row at once; if a number appeared twice, associateBy
        // would keep the last row.
        return laidOut(activity.findViewById(R.id.rvQueue), 20000)
            .associateBy { it.findViewById<TextView>(R.id.textQueueNumber).text.toString() }
    }

    /** The queue screen's type tabs: each type's letter and the colour it is drawn in. */
    private fun typeTabs(activity: QueueActivity): List<Pair<String, String>> {
        // The mask drops alpha and the format gives six hex digits, so an opaque 0xFF48B687
        // becomes #48B687.
        return laidOut(activity.findViewById(R.id.recyclerQueueType), 400).map { it.findViewById<TextView>(R.id.tvType) }
            .map { it.text.toString() to "#%06X".format(it.currentTextColor and 0xFFFFFF) }
    }

    /** Opens the switch-room dialog and picks [room] in it; the dialog is given back for its confirm button. */
    private fun pickSwitchRoom(activity: QueueActivity, room: String): android.app.Dialog {
        activity.findViewById<View>(R.id.switchRoom).performClick()
        // Another dialog can be the latest while the room list loads, so the wait checks the
        // dialog's type.
        settle(3000) { org.robolectric.shadows.ShadowDialog.getLatestDialog() is queq.hospital.room.customview.dialog.DialogSwitchRoom }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        laidOut(dialog.findViewById(R.id.recyclerViewStatus), 4000)
            .first { it.findViewById<TextView>(R.id.tvNameRoom).text.contains(room) }.performClick()
        return dialog
    }

    /** Turns the room's toggle off and waits for the reason dialog it opens. */
    private fun QueueActivity.reasonDialog(): android.app.Dialog {
        // Turning the toggle off opens the reason dialog; the wait ends once the latest dialog
        // holds the reason list.
        findViewById<CompoundButton>(R.id.toggleQueue).performClick()
        settle(3000) { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.recyclerViewEndRoomStatus) != null }
        return org.robolectric.shadows.ShadowDialog.getLatestDialog()
    }

    /**
     * getValue throws when no row shows the number, which fails the test.
     */
    private fun QueueActivity.click(number: String, id: Int) = rows(this).getValue(number).findViewById<View>(id).performClick()

    /**
     * Null while the row is not shown, so a settle condition can test it before the row appears.
     */
    private fun QueueActivity.callLabel(number: String) =
        rows(this)[number]?.findViewById<TextView>(R.id.buttonCallQueue)?.text?.toString()

    /** Another device of the same room, talking to the stand-in directly. */
    private fun peer(path: String, body: String, token: String? = null): JsonObject {
        // The token is optional: the login call goes without one and returns the token used by
        // later calls.
        val request = Request.Builder().url(backend.baseUrl + path)
            .post(body.toRequestBody("application/json".toMediaType()))
            .apply { if (token != null) header("X-QueqHospital-UserToken", token) }.build()
        // use closes the response once the body has been read and parsed.
        OkHttpClient().newCall(request).execute().use { return JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /**
     * Logs nurse1 in at OPD01 a second time, apart from the screen's own session, and returns the
     * new user_token.
     */
    private fun peerToken() = peer("Authen/Login_V2",
        """{"station_code":"OPD01","login_name":"nurse1","password":"1234","app_id":44,"lang":"en","app_version":"1"}""")["user_token"].asString

    private fun bodiesOf(path: String) = requestsTo(path).map { JsonParser.parseString(it.second).asJsonObject }

    @Test
    fun initFrameFillsTheListCountsAndRoom() {
        val activity = openQueue()
        val rows = rows(activity)
        // A009 is not in this room's waiting list.
        assertTrue(rows.keys.containsAll(listOf("A001", "B002", "A003", "C004", "D005", "B006", "A007", "B008")))
        assertFalse(rows.containsKey("A009"))
        // The count text puts the number in place of x: 8 waiting queues.
        assertEquals(config.main_page.waiting_bar.txt_all_queue!!.replace("x", "8"),
            activity.findViewById<TextView>(R.id.textQueueAllMain).text.toString())
        assertEquals("Exam Room 1", activity.findViewById<TextView>(R.id.textNumberRoom).text.toString())
        assertTrue(activity.findViewById<CompoundButton>(R.id.toggleQueue).isChecked)
        // Each type in the colour its station gives it; C's differs from the built-in one.
        assertEquals(listOf("A" to "#48B687", "B" to "#4EA7C6", "C" to "#EF6C00", "D" to "#B81D2B"), typeTabs(activity))
    }

    @Test
    fun aStationWithOneQueueTypeShowsOnlyThatType() {
        // XRY01 has a single type, R, drawn in its station colour.
        assertEquals(listOf("R" to "#6D4C41"), typeTabs(openQueue("radiographer", "XRY01")))
    }

    @Test
    fun eventFramesChangeRowsAndRoomFrameRedrawsToggle() {
        val activity = openQueue()
        val token = peerToken()
        // Status 90 finishes A001, the call turns B002's button to call again, and the two moves
        // bring B010 into room 101 and take B008 to room 102.
        peer("NurseRoom/UpdateQueue_V2", """{"queue_id":1001,"status":90,"room_id":101}""", token)   // finish
        peer("NurseRoom/TellerCallQueue", """{"queue_id":1002,"room_id":101}""", token)               // call
        peer("NurseRoom/AssignMoveQueue", """{"queue_id":1010,"room_id":101,"comment":""}""", token)  // moves in
        peer("NurseRoom/AssignMoveQueue", """{"queue_id":1008,"room_id":102,"comment":""}""", token)  // moves out
        // The frames arrive separately, so the wait covers all three row changes together.
        settle(5000) { rows(activity).let { !it.containsKey("A001") && it.containsKey("B010") && !it.containsKey("B008") } }
        val rows = rows(activity)
        assertFalse(rows.containsKey("A001"))
        assertTrue(rows.containsKey("B010"))
        assertFalse(rows.containsKey("B008"))
        assertEquals(config.main_page.adapter_queue.txt_call_again, activity.callLabel("B002"))
        // A peer sending accept_flag -1 closes the room, and the screen's toggle turns off without
        // a click.
        peer("NurseRoom/SetAcceptQueueFlag_V2", """{"station_id":1,"room_id":101,"accept_flag":-1,"reason":""}""", token)
        settle(3000) { !activity.findViewById<CompoundButton>(R.id.toggleQueue).isChecked }
        assertFalse(activity.findViewById<CompoundButton>(R.id.toggleQueue).isChecked)
    }

    @Test
    fun callIsRefusedWhileAnotherIsCalledInSingleCallModeThenCallsAndCallsAgain() {
        val activity = openQueue()
        // A001 is already being called, so in single-call mode calling B002 is refused with an
        // alert and sends no request.
        activity.click("B002", R.id.layoutCallQueue)
        settle(1000)
        assertTrue(alertText()!!.contains(config.main_page.txt_close_current_queue!!))
        assertTrue(requestsTo("TellerCallQueue").isEmpty())
        ShadowAlertDialog.getLatestAlertDialog()?.dismiss()
        // Tapping the queue that is already called sends TellerRetryCallQueue for 1001 instead of
        // a new call.
        activity.click("A001", R.id.layoutCallQueue)
        settle(3000) { requestsTo("TellerRetryCallQueue").isNotEmpty() }
        assertEquals(1001, bodiesOf("TellerRetryCallQueue").single()["queue_id"].asInt)
        // Finishing A001 through a peer frees the single call, so B002 can now be called.
        peer("NurseRoom/UpdateQueue_V2", """{"queue_id":1001,"status":90,"room_id":101}""", peerToken())
        settle(3000) { !rows(activity).containsKey("A001") }
        activity.click("B002", R.id.layoutCallQueue)
        settle(3000) { activity.callLabel("B002") == config.main_page.adapter_queue.txt_call_again }
        assertEquals(1002, bodiesOf("TellerCallQueue").single()["queue_id"].asInt)
        assertEquals(config.main_page.adapter_queue.txt_call_again, activity.callLabel("B002"))
    }

    @Test
    fun closeRemovesRowThenSendsStatus90ThroughTheServiceAndUndoSendsNothing() {
        val activity = openQueue()
        // The row goes at once on confirm, but the status is sent later through QueQService; that
        // is why the test moves the clock on by 6 s before looking for the service.
        activity.click("D005", R.id.lineCloseQueue)
        settle(1000)
        activity.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.textConfirm).performClick()
        settle(500)
        assertFalse(rows(activity).containsKey("D005"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // Robolectric does not run started services itself, so the intent is taken and the service
        // is created and started by hand.
        val started = shadowOf(app).nextStartedService
        assertNotNull(started)
        Robolectric.buildService(QueQService::class.java, started).create().startCommand(0, 1)
        settle(5000) { requestsTo("UpdateQueue_V2").isNotEmpty() }
        val sent = bodiesOf("UpdateQueue_V2").single()
        assertEquals(1005, sent["queue_id"].asInt)
        assertEquals(90, sent["status"].asInt)

        // The second close is undone from the snackbar before the 6 s pass, so B008 comes back and
        // UpdateQueue_V2 still has only the first request.
        activity.click("B008", R.id.lineCloseQueue)
        settle(1000)
        activity.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.textConfirm).performClick()
        settle(500)
        val snackbar = activity.findViewById<View>(com.google.android.material.R.id.snackbar_action)
        snackbar.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        settle(1000)
        assertTrue(rows(activity).containsKey("B008"))
        assertEquals(1, requestsTo("UpdateQueue_V2").size)
    }

    @Test
    fun moreInfoShowsDetailOfTheQueue() {
        val activity = openQueue()
        activity.click("C004", R.id.lineInfo)
        settle(3000) { activity.supportFragmentManager.fragments.any { it is DialogDetail } }
        val detail = activity.supportFragmentManager.fragments.first { it is DialogDetail }
        val shown = texts(detail.requireView()).joinToString(" ")
        assertTrue(shown, shown.contains("C004"))
        assertTrue(shown, shown.contains("HN000104"))
        // The detail sends GetQueueTransInfo whose first field is C004's QR1004.
        assertEquals("QR1004", bodiesOf("GetQueueTransInfo").single().entrySet().first().value.asString)
    }

    @Test
    fun scannedQrOpensTheStatusScreenOrSaysNotFound() {
        val activity = openQueue()
        fun scan(text: String): String? {
            activity.findViewById<View>(R.id.btQRCode).performClick()
            var scanIntent: Intent? = null
            // Drains every started intent and keeps the last one that names a component, skipping
            // any that name none.
            while (true) { val next = shadowOf(activity).nextStartedActivity ?: break; if (next.component != null) scanIntent = next }
            shadowOf(activity).receiveResult(scanIntent!!, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", text))
            // Ends on either outcome: a started status screen or the not-found toast.
            settle(3000) { shadowOf(activity).peekNextStartedActivity() != null || toast() != null }
            return startedActivity(activity)
        }
        // A link is read for its id and a bare code works as it is; QR9999 matches nothing.
        assertEquals(ContainerContentActivity::class.java.name, scan("https://host/QRPortal?id=QR1003"))
        assertEquals(ContainerContentActivity::class.java.name, scan("QR2001"))
        assertEquals(null, scan("QR9999"))
        assertEquals(config.main_page.txt_qrcode_not_found, toast())
    }

    @Test
    fun closingTheRoomAsksForAReasonAndOpeningSendsStart() {
        val activity = openQueue()
        val toggle = activity.findViewById<CompoundButton>(R.id.toggleQueue)
        val dialog = activity.reasonDialog()
        // Picks the first reason; the flag sent may be anything but 1, and the toggle turns off
        // after the request.
        laidOut(dialog.findViewById(R.id.recyclerViewEndRoomStatus), 4000).first().performClick()
        dialog.findViewById<View>(R.id.buttonConfirm).performClick()
        settle(3000) { requestsTo("SetAcceptQueueFlag_V2").isNotEmpty() }
        assertTrue(bodiesOf("SetAcceptQueueFlag_V2").last()["accept_flag"].asInt != 1)
        settle(2000) { !toggle.isChecked }
        assertFalse(toggle.isChecked)
        // Turning the toggle back on asks for no reason and sends accept_flag 1 as the second
        // request.
        toggle.performClick()
        settle(3000) { requestsTo("SetAcceptQueueFlag_V2").size == 2 }
        assertEquals(1, bodiesOf("SetAcceptQueueFlag_V2").last()["accept_flag"].asInt)
    }

    @Test
    fun searchFiltersByNumberHnAndCitizenId() {
        val activity = openQueue()
        val search = activity.findViewById<EditText>(R.id.etSearch)
        // Each search text must leave exactly one row: a queue number, an HN, or a citizen ID.
        for ((text, number) in listOf("A003" to "A003", "HN000105" to "D005", "1101700000061" to "B006")) {
            search.setText(text)
            settle(500)
            assertEquals(text, listOf(number), rows(activity).keys.toList())
        }
    }

    @Test
    fun refreshReopensTheSocketAndRebuildsTheList() {
        val activity = openQueue()
        // A011 moves in through a peer; after the refresh click the rebuilt list must hold it.
        peer("NurseRoom/AssignMoveQueue", """{"queue_id":1011,"room_id":101,"comment":""}""", peerToken())
        activity.findViewById<View>(R.id.refreshClick).performClick()
        settle(5000) { rows(activity).containsKey("A011") }
        assertTrue(rows(activity).containsKey("A011"))
    }

    @Test
    fun backAsksBeforeExitAndLogoShowsToken() {
        val activity = openQueue()
        // A long press on the logo shows the user token in an alert.
        activity.findViewById<ImageView>(R.id.ivLogo).performLongClick()
        settle(300)
        assertTrue(alertText()!!.contains("Token: ${pref.userToken}"))
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        activity.onBackPressed()
        settle(300)
        assertTrue(alertText()!!.contains(config.main_page.txt_exit_app!!))
        // The negative button keeps the screen open; a second back followed by the positive button
        // finishes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        settle(300)
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(activity.isFinishing)
    }
    @Test
    fun switchRoomShowsTheNewRoomsQueue() {
        val activity = openQueue()
        val dialog = pickSwitchRoom(activity, "Exam Room 2")
        dialog.findViewById<View>(R.id.buttonConfirm).performClick()
        // Room 102 holds only B010 and A011; the switch also stores 102 as the current room and
        // shows its name.
        settle(8000) { rows(activity).containsKey("B010") }
        assertEquals(listOf("B010", "A011").sorted(), rows(activity).keys.sorted())
        assertTrue(requestsTo("SwitchRoomOnline").isNotEmpty())
        assertEquals(102, pref.currentRoomID)
        assertEquals("Exam Room 2", activity.findViewById<TextView>(R.id.textNumberRoom).text.toString())
        // The first room's socket was closed, not left open beside the new one.
        settle(3000) { backend.openSockets == 1 }
        assertEquals(1, backend.openSockets)
    }

    @Test
    fun comingBackToTheQueueScreenKeepsOneSocketOpen() {
        logIn("nurse1", "OPD01")
        val screen = Robolectric.buildActivity(QueueActivity::class.java).setup()
        settle(8000) { rows(screen.get()).isNotEmpty() }
        // The full pause-to-resume cycle must leave a single socket open, not a second beside the
        // first.
        screen.pause().stop().restart().start().resume()
        // The reopened socket's INIT frame closes its loading dialog.
        settle(8000) { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == false }
        settle(3000) { backend.openSockets == 1 }
        assertEquals(1, backend.openSockets)
    }

    @Test
    fun aStatusNamePastTheRowLimitCutsTheTypeLabelToDots() {
        val activity = openQueue()
        // Status 7 has a long name; once the row shows it, the patient type label is cut down to
        // three dots.
        peer("NurseRoom/UpdateQueue_V2", """{"queue_id":1002,"status":7,"room_id":101}""", peerToken())
        fun row() = rows(activity).getValue("B002")
        settle(5000) { row().findViewById<TextView>(R.id.textStatus).text.startsWith("Waiting for the specialist") }
        assertEquals("...", row().findViewById<TextView>(R.id.tvPatientType).text.toString())
    }

    @Test
    fun theReasonDialogHighlightsOnlyTheChosenReasonAsTheListScrolls() {
        val activity = openQueue()
        val list = activity.reasonDialog().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewEndRoomStatus)
        // A list one row tall: each scroll step recycles the row scrolled away.
        laidOut(list, 1).single().performClick()
        // The first row was clicked; each scroll step then shows a recycled row that must keep the
        // plain background, so the selection never travels with the recycled view.
        for ((position, reason) in listOf("Doctor in surgery", "Out of service", "Staff meeting", "Training", "Temporarily closed").withIndex()) {
            list.scrollToPosition(position + 1)
            val row = laidOut(list, 1).single()
            assertEquals(reason, texts(row).first())
            assertEquals(reason, R.drawable.background_input, shadowOf(row.background).createdFromResId)
        }
        // Back at the top, the list is laid out full size and the second row is picked; of the six
        // rows only that one has the selected background.
        list.scrollToPosition(0)
        laidOut(list, 1)
        laidOut(list)[1].performClick()
        settle(1000)
        assertEquals(listOf(R.drawable.background_input, R.drawable.background_input_select) + List(4) { R.drawable.background_input },
            laidOut(list).map { shadowOf(it.background).createdFromResId })
    }

    @Test
    fun aTouchOutsideTheReasonDialogKeepsTheRoomOpen() {
        val activity = openQueue()
        val toggle = activity.findViewById<CompoundButton>(R.id.toggleQueue)
        // ACTION_OUTSIDE ends the dialog without a reason; the room stays open, so the only
        // request sends accept_flag 1 and the toggle ends up checked.
        activity.reasonDialog().onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
        settle(3000) { requestsTo("SetAcceptQueueFlag_V2").isNotEmpty() }
        assertEquals(listOf(1), bodiesOf("SetAcceptQueueFlag_V2").map { it["accept_flag"].asInt })
        settle(2000) { toggle.isChecked }
        assertTrue(toggle.isChecked)
    }

    @Test
    fun recreatingTheScreenKeepsTheDetailAndDropsTheCloseConfirmation() {
        logIn("nurse1", "OPD01")
        val screen = Robolectric.buildActivity(QueueActivity::class.java).setup()
        settle(8000) { rows(screen.get()).isNotEmpty() }
        screen.get().click("C004", R.id.lineInfo)
        settle(3000) { screen.get().supportFragmentManager.fragments.any { it is DialogDetail } }
        screen.get().click("D005", R.id.lineCloseQueue)
        settle(1000) { screen.get().supportFragmentManager.fragments.any { it is queq.hospital.room.customview.dialog.DialogConfirm } }
        // After recreation the detail dialog is back with its queue, while the close confirmation
        // is gone.
        screen.recreate()
        settle(2000)
        val fragments = screen.get().supportFragmentManager.fragments
        assertTrue(texts(fragments.single { it is DialogDetail }.requireView()).contains("C004"))
        assertFalse(fragments.any { it is queq.hospital.room.customview.dialog.DialogConfirm })
    }

    @Test
    fun switchingRoomWhileTheServerIsDownSaysSo() {
        val activity = openQueue()
        val dialog = pickSwitchRoom(activity, "Exam Room 2")
        // The backend goes down after the room list has loaded but before confirm, so only the
        // switch request fails and shows the not-connected alert.
        backend.shutdown()
        dialog.findViewById<View>(R.id.buttonConfirm).performClick()
        settle(5000) { alertText()?.contains(app.getString(R.string.text_dialog_notconnect)) == true }
        assertTrue(alertText()!!.contains(app.getString(R.string.text_dialog_notconnect)))
    }
}
