/*
 * Drives the checker and counter screens through Robolectric against the backend that AppTest
 * provides. Each test logs in, builds the queue screen, clicks the button that leads on, and then
 * builds whichever activity the captured intent names. Assertions read laid-out RecyclerView rows
 * as joined text and inspect the request bodies the backend recorded for each endpoint, so order
 * matters: lastQueueListRequest always reads the newest GetQueueList_V3 call. Where a screen takes
 * its texts from the loaded language config, the expected values come from that config rather than
 * from literals.
 */
package queq.hospital.room

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.zxing.client.android.Intents
import java.time.LocalDate
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import queq.hospital.room.activity.CheckerActivity
import queq.hospital.room.activity.DialogHistoryActivity
import queq.hospital.room.activity.LoginActivity
import queq.hospital.room.activity.MultiCounterActivity
import queq.hospital.room.activity.QueueActivity
import queq.hospital.room.activity.ScanQRCodeActivity
import queq.hospital.room.activity.status.ContainerContentActivity
import queq.hospital.room.activity.status.update.QueueStatusArgument
import queq.hospital.room.utils.getDataConfigLanguage

class CheckerCounterTest : AppTest() {
    /**
     * Indexed by month value minus one, so January is index 0; the counter date uses this list
     * when GlobalVar.langCode is "th", and counterDateNamesEveryMonthInThai expects checkDate to
     * return these twelve in this order.
     */
    private val thaiMonths = listOf("ม.ค.", "ก.พ.", "มี.ค.", "เม.ย.", "พ.ค.", "มิ.ย.", "ก.ค.", "ส.ค.", "ก.ย.", "ต.ค.", "พ.ย.", "ธ.ค.")
    /**
     * Same order as thaiMonths; roomStatisticsShowTotalsPerTypeAndTheDate picks it whenever the
     * language code is anything other than "th".
     */
    private val englishMonths = listOf("Jan.", "Feb.", "Mar.", "Apr.", "May", "Jun.", "Jul.", "Aug.", "Sep.", "Oct.", "Nov.", "Dec.")

    /** Logs in as the launcher does, opens the queue screen the login starts, taps [button] there and opens the screen it starts. */
    private fun <T : Activity> openFromQueue(button: Int, screen: Class<T>, user: String = "nurse1", station: String = "OPD01", first: () -> Unit = {}): T {
        // The login comes before the queue screen is built, and the fixed settle of 1000 ms lets
        // that screen's first loads run before first and the click.
        logIn(user, station)
        val queue = Robolectric.buildActivity(QueueActivity::class.java).setup().get()
        settle(1000)
        // first runs after the queue screen has loaded but before the click, so a test can change
        // backend or cached state that the next screen reads when it opens, as the closed-room and
        // empty status-list tests do.
        first()
        queue.findViewById<View>(button).performClick()
        // The class-name check fails the test early if the button led elsewhere; the same intent
        // is then used to build the screen, so its extras reach it.
        val intent = startedIntent(queue)!!
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /**
     * One string per laid-out row, its texts joined by single spaces, so a test can look for any
     * label of a row with contains.
     */
    private fun rowTexts(rv: RecyclerView) = laidOut(rv).map { texts(it).joinToString(" ") }

    private fun CheckerActivity.list() = findViewById<RecyclerView>(R.id.recyclerQueue)

    /**
     * A page counts as loaded only once the refresh spinner has stopped and the adapter holds
     * exactly count items; either alone can hold mid-load, for example the old 10 rows while a
     * filter request is still out.
     */
    private fun CheckerActivity.loaded(count: Int): Boolean =
        !findViewById<SwipeRefreshLayout>(R.id.refreshCheckQueue).isRefreshing &&
            list().adapter?.itemCount == count

    /**
     * second is the recorded request body; last() is the newest, so each assertion checks the
     * request made by the step just before it.
     */
    private fun lastQueueListRequest() = requestsTo("GetQueueList_V3").last().second

    /**
     * Finds the row by the queue number it shows; first throws when no laid-out row has that
     * number, which fails the test.
     */
    private fun CheckerActivity.rowOf(number: String): View =
        laidOut(list()).first { it.findViewById<TextView>(R.id.textQueueNumber2).text.toString() == number }

    /**
     * Works only while the row background is a BitmapDrawable; the top-left pixel is an int that
     * can be compared with a text colour.
     */
    private fun backgroundColour(row: View) = (row.background as BitmapDrawable).bitmap.getPixel(0, 0)

    /**
     * The status screen receives its queue under this extra key; the cast throws if the extra is
     * missing or of another type.
     */
    private fun statusArgument(intent: Intent) = intent.getSerializableExtra("queue_status_argument") as QueueStatusArgument

    @Test
    fun checkerLoadsPagesFiltersAndSearches() {
        val checker = openFromQueue(R.id.checkQueueClick, CheckerActivity::class.java)
        val config = getDataConfigLanguage(app)
        // The first page of the unfiltered list holds 10 rows; the request asks for page_index 1
        // with status 9999, which this screen uses for all statuses.
        settle(5000) { checker.loaded(10) }
        assertEquals(10, checker.list().adapter!!.itemCount)
        assertTrue(lastQueueListRequest(), lastQueueListRequest().contains("\"page_index\":1") && lastQueueListRequest().contains("\"status\":9999"))
        assertTrue(rowTexts(checker.list()).first().contains("C004"))
        // C004 was moved on from the laboratory and now waits here: the label is its present status.
        assertEquals("Waiting for lab results", checker.rowOf("C004").findViewById<TextView>(R.id.tvQueueStatus2).text.toString())

        // A list shorter than its rows, so scrolling down reaches its end.
        laidOut(checker.list(), 600)
        // After the 600 px layout, scrolling by 5000 px passes the last of the 10 rows and makes
        // the screen fetch page_index 2; its two rows bring the count to 12.
        checker.list().scrollBy(0, 5000)
        settle(5000) { checker.loaded(12) }
        assertEquals(12, checker.list().adapter!!.itemCount)
        assertTrue(lastQueueListRequest(), lastQueueListRequest().contains("\"page_index\":2"))

        // Each radio button sends its own status code: closed is 9 with 4 rows, waiting is 0 with
        // 8. The trailing comma in the match keeps "status":9 from also matching 90 or 9999.
        for ((button, status, count) in listOf(Triple(R.id.rdClose, 9, 4), Triple(R.id.rdWait, 0, 8))) {
            checker.findViewById<RadioButton>(button).performClick()
            settle(5000) { checker.loaded(count) }
            assertEquals(count, checker.list().adapter!!.itemCount)
            assertTrue(lastQueueListRequest(), lastQueueListRequest().contains("\"status\":$status,"))
        }
        // Checked after the waiting filter, the last one applied: A009 is not among those 8 rows.
        assertTrue(rowTexts(checker.list()).none { it.contains("A009") })

        // Status 14 returns no rows, so the screen shows the not-found toast and empties the
        // adapter instead of keeping the previous 8.
        checker.findViewById<RadioButton>(R.id.rdSendQueue).performClick()
        settle(5000) { toast() != null }
        assertEquals(config.check_queue_page.txt_not_found_queue, toast())
        assertTrue(lastQueueListRequest().contains("\"status\":14,"))
        assertEquals(0, checker.list().adapter!!.itemCount)

        // All statuses come back first so the search runs over the full list; setting the text
        // alone sends the request carrying search_text, with no button press.
        checker.findViewById<RadioButton>(R.id.rdAll).performClick()
        settle(5000) { checker.loaded(10) }
        checker.findViewById<EditText>(R.id.searchBox).setText("HN000105")
        settle(5000) { checker.loaded(1) }
        assertTrue(lastQueueListRequest(), lastQueueListRequest().contains("\"search_text\":\"HN000105\""))
        // single fails unless exactly one row matched HN000105, and that row must show D005.
        assertTrue(rowTexts(checker.list()).single().contains("D005"))
    }

    @Test
    fun editOnARowOpensTheStatusScreenForThatQueue() {
        val checker = openFromQueue(R.id.checkQueueClick, CheckerActivity::class.java)
        settle(5000) { checker.loaded(10) }
        // The edit button of row B002 opens the status screen in its normal mode, so isSteal is
        // false.
        checker.rowOf("B002").findViewById<View>(R.id.buttonEditQueue).performClick()
        val intent = startedIntent(checker)!!
        assertEquals(ContainerContentActivity::class.java.name, intent.component!!.className)
        assertFalse(statusArgument(intent).isSteal)
        val status = Robolectric.buildActivity(ContainerContentActivity::class.java, intent).setup().get()
        // The status screen fills its queue number only after its own load, so the assertion waits
        // for it.
        settle(3000) { status.findViewById<TextView>(R.id.textQueueNumber).text.toString() == "B002" }
        assertEquals("B002", status.findViewById<TextView>(R.id.textQueueNumber).text.toString())
    }

    @Test
    fun historyOnARowShowsEachStepOfTheQueue() {
        val checker = openFromQueue(R.id.checkQueueClick, CheckerActivity::class.java)
        settle(5000) { checker.loaded(10) }
        // The tap requests GetQueueTransInfo with C004's QR1004 before the dialog opens, so the
        // request is already recorded when the intent is read.
        checker.rowOf("C004").findViewById<View>(R.id.layoutHistory).performClick()
        val intent = startedIntent(checker)!!
        assertEquals(DialogHistoryActivity::class.java.name, intent.component!!.className)
        assertTrue(requestsTo("GetQueueTransInfo").single().second.contains("QR1004"))
        val history = Robolectric.buildActivity(DialogHistoryActivity::class.java, intent).setup().get()
        assertEquals("C004", history.findViewById<TextView>(R.id.tvQueueNumber).text.toString())
        assertTrue(history.findViewById<TextView>(R.id.tvQueueHN).text.toString().contains("HN000104"))
        // Two steps, oldest first: the blood draw at the laboratory, then the exam room where C004
        // waits now.
        val steps = rowTexts(history.findViewById(R.id.recyclerHistory))
        assertEquals(2, steps.size)
        assertTrue(steps.toString(), steps[0].contains("Laboratory") && steps[0].contains("Blood Draw 1"))
        assertTrue(steps.toString(), steps[1].contains("Outpatient Department") && steps[1].contains("Exam Room 1"))
        // Closing must finish the dialog activity, not just hide a view.
        history.findViewById<ImageButton>(R.id.btClose2).performClick()
        assertTrue(history.isFinishing)
    }

    @Test
    fun scanOpensTheStatusScreenOrTheStealListOrSaysNotFound() {
        val checker = openFromQueue(R.id.checkQueueClick, CheckerActivity::class.java)
        val config = getDataConfigLanguage(app)
        settle(5000) { checker.loaded(10) }
        assertEquals(View.VISIBLE, checker.findViewById<View>(R.id.buttonScanQueue).visibility)
        // QR1002 belongs to a queue in this room and opens the status screen normally; QR1010
        // opens it in steal mode, whose status list then offers the send-station entry.
        for ((qr, steal) in listOf("QR1002" to false, "QR1010" to true)) {
            checker.findViewById<View>(R.id.buttonScanQueue).performClick()
            val scan = startedIntent(checker)!!
            assertEquals(ScanQRCodeActivity::class.java.name, scan.component!!.className)
            // The scanner result is fed straight back as if the scan activity had returned it; the
            // queue is read from the id parameter of the scanned text.
            shadowOf(checker).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "https://q.example/?id=$qr"))
            val intent = startedIntent(checker)!!
            assertEquals(ContainerContentActivity::class.java.name, intent.component!!.className)
            assertEquals(steal, statusArgument(intent).isSteal)
            val status = Robolectric.buildActivity(ContainerContentActivity::class.java, intent).setup().get()
            settle(3000) { rowTexts(status.findViewById(R.id.mStatusQRecyclerView)).isNotEmpty() }
            assertEquals(if (steal) "B010" else "B002", status.findViewById<TextView>(R.id.textQueueNumber).text.toString())
            assertEquals(steal, rowTexts(status.findViewById(R.id.mStatusQRecyclerView)).any { it.contains(config.main_page.txt_send_station!!) })
        }
        // An id that matches no queue shows the not-found toast; the three scans make three
        // GetQueueTransInfo requests in all, whether found or not.
        checker.findViewById<View>(R.id.buttonScanQueue).performClick()
        val scan = startedIntent(checker)!!
        shadowOf(checker).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "https://q.example/?id=NOPE"))
        settle(5000) { toast() != null }
        assertEquals(config.main_page.txt_qrcode_not_found, toast())
        assertEquals(3, requestsTo("GetQueueTransInfo").size)
    }

    @Test
    fun roomStatisticsShowTotalsPerTypeAndTheDate() {
        // A user at a single room gets room statistics: one GetSTATRoom_V2 request for room 101,
        // the room line shown and the station line hidden.
        val counter = openFromQueue(R.id.counterClick, MultiCounterActivity::class.java)
        val config = getDataConfigLanguage(app)
        settle(5000) { counter.findViewById<View>(R.id.lineQueueRoom).visibility == View.VISIBLE }
        assertTrue(requestsTo("GetSTATRoom_V2").single().second.contains("\"room_id\":101"))
        assertEquals("Exam Room 1", counter.findViewById<TextView>(R.id.txtRoomStation).text.toString())
        // The config text has X where the number goes; 12 is the 4 done plus the 8 waiting.
        assertEquals(config.room_page.txt_queue_all!!.replace("X", "12"), counter.findViewById<TextView>(R.id.queueAll).text.toString())
        assertEquals("4", counter.findViewById<TextView>(R.id.textNumDone).text.toString())
        assertEquals("8", counter.findViewById<TextView>(R.id.textNumWait).text.toString())
        assertEquals(View.GONE, counter.findViewById<View>(R.id.lineQueueStation).visibility)
        val perType = rowTexts(counter.findViewById(R.id.recyclerCounter))
        // The type letter's text colour must differ from its row background, or the letter would
        // not show.
        laidOut(counter.findViewById(R.id.recyclerCounter)).forEach {
            assertNotEquals(backgroundColour(it), it.findViewById<TextView>(R.id.textTypeRoom).currentTextColor)
        }
        // Each row reads the type letter, a space, then the total text with X replaced, for
        // example A with 6; the four counts 6, 4, 1 and 1 add up to 12.
        assertEquals(listOf("A", "B", "C", "D").zip(listOf(6, 4, 1, 1)).map { (t, n) -> "$t " + config.room_page.txt_queue_all!!.replace("X", "$n") }, perType)
        val today = LocalDate.now()
        // The date text fills M with the month name in the current language, Dd with the two-digit
        // day and Y with the year; day 5 becomes 05.
        val months = if (GlobalVar.langCode == "th") thaiMonths else englishMonths
        assertEquals(config.room_page.txt_date!!.replace("M", months[today.monthValue - 1])
            .replace("Dd", "%02d".format(today.dayOfMonth)).replace("Y", "${today.year}"),
            counter.findViewById<TextView>(R.id.tvDate).text.toString())
    }

    @Test
    fun counterDateNamesEveryMonthInThai() {
        // GlobalVar.langCode is global state shared by all tests, so it is restored in finally
        // even when the assertion fails.
        val saved = GlobalVar.langCode
        GlobalVar.langCode = "th"
        try {
            // checkDate takes the month number as a string, "1" to "12", and returns that month's
            // abbreviation.
            assertEquals(thaiMonths, (1..12).map { checkDate("$it") })
        } finally {
            GlobalVar.langCode = saved
        }
    }

    @Test
    fun departmentStatisticsShowItsRoomsOpenAndClosed() {
        // Another device has closed Blood Draw 2.
        val counter = openFromQueue(R.id.counterClick, MultiCounterActivity::class.java, "nurse2", "LAB,01") {
            // Runs inside first, after the queue screen has loaded but before the counter opens,
            // so the statistics already see room 202 closed; it posts with the logged-in user's
            // token and the reply must contain 0000.
            val closed = OkHttpClient().newCall(Request.Builder().url(backend.baseUrl + "NurseRoom/SetAcceptQueueFlag_V2")
                .header("X-QueqHospital-UserToken", pref.userToken)
                .post("{\"room_id\":202,\"accept_flag\":2}".toRequestBody("application/json".toMediaType())).build()).execute()
            assertTrue(closed.body!!.string().contains("0000"))
        }
        // A login at station LAB,01 gets station statistics: GetSTATStation with room_id 0, the
        // room line hidden, and one row per room in order.
        settle(5000) { counter.findViewById<TextView>(R.id.txtRoomStation).text.toString() == "Laboratory" }
        val config = getDataConfigLanguage(app)
        assertTrue(requestsTo("GetSTATStation").last().second.contains("\"room_id\":0"))
        assertEquals("Laboratory", counter.findViewById<TextView>(R.id.txtRoomStation).text.toString())
        assertEquals(config.room_page.txt_queue_all!!.replace("X", "3"), counter.findViewById<TextView>(R.id.queueAll).text.toString())
        // All 3 queues of the station are counted as station queues and none as mobile.
        assertEquals("0", counter.findViewById<TextView>(R.id.queueMobile).text.toString())
        assertEquals("3", counter.findViewById<TextView>(R.id.queueStation).text.toString())
        assertEquals(View.GONE, counter.findViewById<View>(R.id.lineQueueRoom).visibility)
        val rooms = laidOut(counter.findViewById(R.id.recyclerCounter))
        assertEquals(listOf("Blood Draw 1", "Blood Draw 2"), rooms.map { it.findViewById<TextView>(R.id.roomName).text.toString() })
        val states = rooms.map { it.findViewById<TextView>(R.id.statusQueue) }
        // Room 202 reads as closed because of the flag set before the screen opened; the open and
        // closed labels are drawn in different colours.
        assertEquals(listOf(config.room_page.txt_status_room_open, config.room_page.txt_status_room_close), states.map { it.text.toString() })
        assertTrue(states[0].currentTextColor != states[1].currentTextColor)
        rooms.forEachIndexed { i, row -> assertNotEquals(backgroundColour(row), states[i].currentTextColor) }
        val today = LocalDate.now()
        // For this login the date text must carry the Thai month name with a space on each side.
        assertTrue(counter.findViewById<TextView>(R.id.tvDate).text.toString().contains(" ${thaiMonths[today.monthValue - 1]} "))
    }

    @Test
    fun checkerOpensWhenTheStatusMasterListCameBackEmpty() {
        val checker = openFromQueue(R.id.checkQueueClick, CheckerActivity::class.java) {
            // An empty status master list is stored in Hawk before the checker opens; the checker
            // must still stop refreshing and stay open.
            com.orhanobut.hawk.Hawk.put("getStatusMasterList", arrayListOf<queq.hospital.room.datamodel.StatusMaster>())
        }
        settle(5000) { !checker.findViewById<SwipeRefreshLayout>(R.id.refreshCheckQueue).isRefreshing }
        assertFalse(checker.findViewById<SwipeRefreshLayout>(R.id.refreshCheckQueue).isRefreshing)
        assertFalse(checker.isFinishing)
    }

    @Test
    fun historyOfAQueueInSixtyMinutesAgoShowsAnHour() {
        // The radiographer at XRY01 sees two queues, one of them R062.
        val checker = openFromQueue(R.id.checkQueueClick, CheckerActivity::class.java, "radiographer", "XRY01")
        settle(5000) { checker.loaded(2) }
        checker.rowOf("R062").findViewById<View>(R.id.layoutHistory).performClick()
        val history = Robolectric.buildActivity(DialogHistoryActivity::class.java, startedIntent(checker)!!).setup().get()
        // R062 came in an hour and a few seconds before the stand-in started.
        val waited = history.findViewById<TextView>(R.id.tvQueueTimeOut).text.toString()
        // Sixty minutes and a few seconds must read as 1 followed by the hours word.
        assertTrue(waited, waited.startsWith("1 " + getDataConfigLanguage(app).main_page.adapter_queue.txt_time_hrs))
    }
}
