// Stand-in for the app's backend (the real server can't be had): the records the stub server keeps in
// memory, the seed catalogue it loads from stubs/seed.json, and small helpers.
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicLong

/**
 * Keeps the stub server's records in memory and supplies its helpers. m builds an
 * insertion-ordered map. newId gives eight hex digits of the current second followed by sixteen of
 * a counter that starts from bits of System.nanoTime. iso and parseIso use a new UTC
 * SimpleDateFormat on each call, and parseIso gives null on any failure. fail throws ApiError
 * carrying an HTTP status code. The record classes hold mutable lists, sets and maps that callers
 * change in place, and Gson fills Seed's defaulted fields from the seed file.
 */
typealias J = LinkedHashMap<String, Any?>

fun m(vararg p: Pair<String, Any?>): J = linkedMapOf(*p)
fun now() = System.currentTimeMillis()
val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
private val seq = AtomicLong((System.nanoTime() and 0xffffffL) shl 20)

/** A 24-hex id like the ones the app is used to (it shows substring(18) of some). */
fun newId(): String = String.format("%08x%016x", now() / 1000, seq.incrementAndGet())

private fun isoFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
fun iso(t: Long): String = isoFormat().format(Date(t))
fun parseIso(s: String?): Long? = try { isoFormat().parse(s).time } catch (e: Exception) { null }

class ApiError(val code: Int, override val message: String) : RuntimeException(message)
fun fail(code: Int, msg: String): Nothing = throw ApiError(code, msg)

data class Img(val original: String, val thumbnail: String)

class User(val _id: String, var email: String, var password: String, var userName: String) {
    var countryCode = "+91"; var phoneNumber = ""; var businessName = ""
    var designation: String? = null; var description: String? = null; var website: String? = null
    var headLine: String? = null; var youtubeLink: String? = null
    var image: Img? = null; var cover: Img? = null; var branchId: String? = null
    var getNotifications = true; var deviceType = "ANDROID"; var deviceToken = ""
    var approved = true /* set by the admins */
    val registerOn = now(); var sockets = 0; var lastSeen = now()
}

class Community(val _id: String, val owner: String, var name: String, var description: String, var images: Img) {
    val members = mutableListOf(owner); val left = mutableListOf<String>(); val createdOn = now()
}

class Event(val _id: String, val creator: String, val communityId: String?) {
    var name = ""; var description = ""; var venue = ""; var date = 0L; var images = Img("", ""); var eventType = "PUBLIC"
    val admins = mutableListOf(creator); val going = mutableListOf(creator)
    val invited = linkedMapOf<String, String>() // invitee -> who invited
    var deleted = false; val createdOn = now()
}

class Comment(val _id: String, val userId: String, var text: String) { val createdOn = now() }

class Post(val _id: String, val author: String, val eventId: String?, val cover: Boolean) {
    var type = 2; var description: String? = null; var link: String? = null; var images: List<Img> = listOf()
    val likes = linkedSetOf<String>(); val comments = mutableListOf<Comment>(); val reports = mutableSetOf<String>()
    var deleted = false; val createdOn = now()
}

class Job(val _id: String, val userId: String, var f: Map<String, String>) { val createdOn = now() }

class Booking(val _id: String, val userId: String, val roomId: String, val day: Long, val slots: List<Int>,
              val start: String, val end: String, val startMs: Long, val extra: Int, val amount: Int) {
    var deleted = false; val createdOn = now(); val guests = mutableListOf<J>()
}

class Line(val _id: String, val productId: String, val quantity: Int, val price: Double)
class Order(val _id: String, val userId: String, val number: Int, val lines: List<Line>, val netAmount: Double, val notes: String?) {
    var status = 1; val createdOn = now()
}

class Ticket(val _id: String, val userId: String, val number: String, val titleId: String, val description: String, val image: Img?) {
    var status = 1; val createdOn = now()
}

class Notif(val _id: String, val userId: String, val type: Int, val text: String, val byUser: String?, val newsId: String?) {
    var isRead = false; val createdOn = now()
}

class Msg(val _id: String, val from: String, val to: String, val text: String, val type: Int, val sentAt: String, val n: Long) {
    var isRead = false; var readAt: String? = null; val hidden = mutableSetOf<String>(); val createdOn = now()
}

class Sub(val _id: String, val packageId: String, val contact: String, val cycle: String, val price: String, var expiry: Long, val branchId: String?) {
    val members = mutableListOf(contact)
}

// ---- seed (catalogue data that only the server's admins enter) ----
class Named(var _id: String = "", var name: String = "")
class Question(var _id: String = "", var question: String = "", var questionType: String = "TEXT", var answerType: String = "TEXT", var order: Int = 0)
class Offer(var _id: String = "", var name: String = "", var sponserName: String = "", var description: String = "", var code: String = "", var offerType: Int = 1, var color: String = "888888")
class OfferCat(var _id: String = "", var name: String = "", var color: String = "888888", var offers: List<Offer> = listOf())
class Product(var _id: String = "", var name: String = "", var description: String = "", var price: Double = 0.0, var quantity: Int = 0, var color: String = "888888")
class Room(var _id: String = "", var name: String = "", var description: String = "", var price: String = "0", var color: String = "888888",
           var slotType: Int = 30, var open: String = "09:00", var close: String = "18:00", var freeMinutes: Int = 60, var isExtraCredits: Boolean = false)
class Pkg(var _id: String = "", var name: String = "", var description: String = "", var price: String = "0", var billingCycle: String = "Monthly",
          var seatCapacity: Int = 1, var packageLeft: Int = 0, var amenities: List<String> = listOf(), var paymentEnable: Boolean = true, var branchId: String? = null)
class Tile(var type: String = "", var name: String = "", var color: String = "888888")
class Seed {
    var branches: List<Named> = listOf(); var questions: List<Question> = listOf(); var ticketTitles: List<Named> = listOf()
    var offerCategories: List<OfferCat> = listOf(); var products: List<Product> = listOf(); var rooms: List<Room> = listOf()
    var packages: List<Pkg> = listOf(); var homeData: List<List<Tile>> = listOf()
    var privacyPolicy = ""; var aboutUs = ""; var contactUs = ""
    var minVersion = 0; var latestVersion = 0; var updateMessage = ""

    companion object {
        /** -Dstubs.seed=path, else stubs/seed.json from the working directory or one above it. */
        fun load(): Seed {
            val f = listOfNotNull(System.getProperty("stubs.seed"), "stubs/seed.json", "../stubs/seed.json").map(::File).firstOrNull { it.isFile }
                ?: error("stubs/seed.json not found (set -Dstubs.seed=<path>)")
            return gson.fromJson(f.readText(), Seed::class.java)
        }
    }
}
