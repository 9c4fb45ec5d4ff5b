/*
 * Bundles many unrelated roles into one holder whose integer kind and three untyped slots
 * (payload, extra, extraTwo) are filled by the chosen constructor. Each method casts those slots
 * back to the types that constructor stored, so a method only works on a holder built for its
 * role. Roles include builders for AEAD keys, CMAC parameters and keysets that validate slot
 * values before building, image-stream readers that rewind a shared stream before each parse, an
 * upload-completion callback that removes or releases a queued batch and schedules further
 * uploads, encrypted token storage in preferences, an HTTPS GET helper, and a keyed view-model
 * cache.
 */
package app.holder

import analytics.FeatureFlags
import analytics.QueuedBatchStore
import analytics.SecretKeyBytes
import analytics.UploadCallback
import analytics.UploadScheduler
import android.animation.Animator
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import androidx.appcompat.app.b0_2
import aead.EaxKey
import aead.EaxParams
import aead.EaxVariant
import aead.GcmSivKey
import aead.GcmSivParams
import aead.GcmSivVariant
import bitmap.BitmapResources
import bitmap.BitmapSource
import bitmap.RewindableStream
import bytes.ByteValue
import calls.CallConverter
import calls.ExecutorCall
import calls.RemoteCall
import com.bumptech.glide.load.ImageHeaderParser
import com.google.android.gms.internal.measurement.qa_2
import com.google.firebase.encoders.EncodingException
import com.linecorp.android.security.encryption.EncryptionException
import creation.CreationData
import creation.EmptyCreationData
import creation.MutableCreationData
import credentials.CipherDefaults
import credentials.StoredToken
import crypto.StringCipher
import defaults.FactoryDefaults
import drawables.AnimatedDrawable
import encoders.TypedObjectEncoder
import encoders.ValueEncoder
import engine.ResourceHandle
import inputs.ImageInput
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.UnsupportedEncodingException
import java.lang.reflect.Type
import java.net.URL
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import javax.crypto.Cipher
import javax.net.ssl.HttpsURLConnection
import keysets.KeysetData
import keysets.KeysetEntry
import keysets.KeysetMetadata
import mac.CmacParams
import mac.CmacVariant
import nodes.ChainNode
import options.ResourceOptions
import owners.OwnerExtras
import persistence.Database
import persistence.PooledQuery
import pool.ByteArrayCache
import pool.RecycledBitmaps
import query.StatementHolder
import resources.ResourceLookup
import signals.CancelListener
import solver.Variable
import solver.VariableGroup
import store.QueuedBatch
import store.RsaKeyStore
import streams.ByteSource
import streams.StreamConsumer
import strings.CharsetConstants
import tokens.AuthToken
import tokens.TokenStatus
import transcode.DrawableTranscoder
import writers.StreamEncoderContext

/**
 * One class stands in for every role; a method called on a holder built for a different kind fails
 * on its first slot cast rather than returning a wrong value.
 */
class TypedHolder : androidx.core.widget.j_2, CancelListener, BitmapSource,
    DrawableTranscoder, UploadCallback, StreamConsumer, com.google.gson.internal.m_2, CallConverter {
    /**
     * Only the one-argument constructor, serializeParameters and toString branch on kind; every
     * other method relies solely on the slot types.
     */
    var kind: Int = 0
    /**
     * Primary slot; depending on kind it holds a database, context, stream wrapper, parameter
     * object, entry list, key size and so on.
     */
    var payload: Any? = null
    /**
     * Secondary slot; meaning depends on kind, such as tag size, executor, preference name, list
     * head node or transcoder.
     */
    var extra: Any? = null
    /**
     * Third slot; meaning depends on kind, such as variant, key ID, cipher, list tail node, header
     * parsers or upload service.
     */
    var extraTwo: Any? = null

    /**
     * Leaves all three slots null; the no-argument and two ignored-argument constructors delegate
     * here with kinds 17, 18 and 19.
     */
    constructor(kind: Int, unused: Int) {
        this.kind = kind
    }

    constructor(kind: Int, unused: Any?) {
        this.kind = kind
        this.payload = null
        this.extra = null
        this.extraTwo = null
    }

    /**
     * Takes extraTwo before payload, unlike the four-argument constructor that puts kind last, so
     * argument order decides which slot a value lands in.
     */
    constructor(kind: Int, extraTwo: Any?, payload: Any?, extra: Any?) {
        this.kind = kind
        this.extraTwo = extraTwo
        this.payload = payload
        this.extra = extra
    }

    /**
     * Delegates through the three-argument form that substitutes EmptyCreationData.INSTANCE as the
     * default creation data.
     */
    constructor(store: androidx.lifecycle.i1_2, factory: androidx.lifecycle.g1_2) : this(store, factory, 0)

    /**
     * Takes the store from owner.m(), the owner's own f() factory when the owner is also a j_2,
     * otherwise FactoryDefaults.defaultFactory(), plus creation data derived from the owner.
     */
    constructor(owner: androidx.lifecycle.j1_2) : this(
        owner.m(),
        if (owner is androidx.lifecycle.j_2) owner.f() else FactoryDefaults.defaultFactory(),
        OwnerExtras.creationDataOf(owner)
    )

    constructor(owner: androidx.lifecycle.j1_2, factory: androidx.lifecycle.t0_2) : this(
        owner.m(),
        factory,
        OwnerExtras.creationDataOf(owner)
    )

    constructor(payload: Any?, extra: Any?, extraTwo: Any?, kind: Int) {
        this.kind = kind
        this.payload = payload
        this.extra = extra
        this.extraTwo = extraTwo
    }

    /**
     * Kind 14: head and tail both start at one sentinel node; appendEntry grows the chain from the
     * tail and toString walks from the node after the head, so the sentinel's own value is never
     * printed.
     */
    constructor(payload: String) {
        this.kind = 14
        this.extraTwo = ChainNode(16, 0)
        this.extra = this.extraTwo
        this.payload = payload
    }

    /**
     * Kind 12 keeps the given string array with an empty list and an empty map beside it.
     */
    constructor(payload: Array<String>) {
        this.kind = 12
        this.payload = payload
        this.extra = ArrayList<Any>()
        this.extraTwo = HashMap<Any, Any>()
    }

    /**
     * Only kind 28 matches the context-plus-cipher constructor; any other kind stores the context
     * in payload and the string in extra, the reverse of the parameter names, plus an empty list.
     */
    constructor(payload: String, extra: Context, kind: Int) {
        this.kind = kind
        if (kind != 28) {
            this.payload = extra
            this.extra = payload
            this.extraTwo = ArrayList<Any>()
        } else {
            // Keeps the application context so the holder does not keep the caller's context
            // alive.
            this.payload = extra.applicationContext
            // The preference file name combines the fixed prefix with the given name, so different
            // names read and write separate files in loadCredentials.
            this.extra = TextJoiner.join("com.linecorp.linesdk.accesstoken.", payload)
            this.extraTwo = CipherDefaults.CIPHER
        }
    }

    /**
     * Kind 0 stores the database and builds both statement helpers around this holder; getWorkTags
     * later queries the same database.
     */
    constructor(database: Database) {
        this.kind = 0
        this.payload = database
        this.extra = BoundStatement(this, database, 6)
        this.extraTwo = StatementHolder(this, database, 0)
    }

    /**
     * Kind 24 stores the string and given map with a fresh empty map in extraTwo.
     */
    constructor(payload: String, extra: HashMap<*, *>) {
        this.kind = 24
        this.payload = payload
        this.extra = extra
        this.extraTwo = HashMap<Any, Any>()
    }

    constructor(extraTwo: VariableGroup, extra: VariableGroup) {
        this.kind = 3
        this.extraTwo = extraTwo
        this.extra = extra
    }

    /**
     * Kind 6: store, factory and default creation data that createViewModel reads; the defaults
     * are copied there, never modified.
     */
    constructor(store: androidx.lifecycle.i1_2, factory: androidx.lifecycle.g1_2, defaultExtras: CreationData) {
        this.kind = 6
        this.payload = store
        this.extra = factory
        this.extraTwo = defaultExtras
    }

    /**
     * Kind 28 token storage: payload is the context used for the cipher and preferences, extra the
     * preference file name, extraTwo the cipher.
     */
    constructor(context: Context, name: String, cipher: StringCipher) {
        this.kind = 28
        this.payload = context
        this.extra = TextJoiner.join("com.linecorp.linesdk.accesstoken.", name)
        this.extraTwo = cipher
    }

    /**
     * The argument is ignored; the result is a kind-18 holder with null slots, the kind that makes
     * serializeParameters treat payload as EAX parameters.
     */
    constructor(ignored: Any?) : this(18, null)

    constructor(ignored: TextJoiner) : this(19, null)

    constructor(store: androidx.lifecycle.i1_2, factory: androidx.lifecycle.g1_2, unused: Int) :
        this(store, factory, EmptyCreationData.INSTANCE)

    /**
     * Kind 20 goes through the one-argument constructor and therefore gets the CMAC defaults.
     */
    constructor(ignored: BuilderSource) : this(20)

    /**
     * Kind 21 starts a keyset builder with an empty entry list, empty metadata and no primary ID;
     * kind 26 leaves every slot null; any other kind is a CMAC builder whose key and tag sizes
     * stay null until setKeySize and setTagSize run, with the variant preset to
     * CmacVariant.DEFAULT.
     */
    constructor(kind: Int) {
        this.kind = kind
        if (kind != 21) {
            if (kind != 26) {
                this.payload = null
                this.extra = null
                this.extraTwo = CmacVariant.DEFAULT
            }
        } else {
            this.payload = ArrayList<Any>()
            this.extra = KeysetMetadata.EMPTY
            this.extraTwo = null
        }
    }

    /**
     * Kind 4 keeps the runnable with a copy-on-write list that hasPendingOperations scans and an
     * empty map.
     */
    constructor(payload: Runnable) {
        this.kind = 4
        this.extra = CopyOnWriteArrayList<Any>()
        this.extraTwo = HashMap<Any, Any>()
        this.payload = payload
    }

    constructor(owner: ContextHolder, unused: Int) : this(owner)

    /**
     * Kind 22 detects the development platform: a non-zero identifier for the version string
     * resource wins first and sets payload to the platform name and extra to that string;
     * otherwise a successful open of the bundled asset sets the other platform name with no
     * version; if neither is found both slots stay null.
     */
    constructor(owner: ContextHolder) {
        this.kind = 22
        this.extraTwo = owner
        val resourceId = ResourceLookup.identifierFor(
            owner.context as Context,
            "com.google.firebase.crashlytics.unity_version",
            "string"
        )
        if (resourceId != 0) {
            this.payload = "Unity"
            this.extra = (owner.context as Context).resources.getString(resourceId)
            val message = "Unity Editor version is: " + (this.extra as String)
            // Level 2 is Log.VERBOSE, so the message is logged only when verbose logging is
            // enabled for the tag.
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", message, null)
            }
        } else {
            // Flutter apps ship this asset; its presence marks the platform
            var isFlutter = false
            if ((owner.context as Context).assets != null) {
                // Only whether the asset opens matters; the stream is closed at once and an
                // IOException simply means the asset is absent.
                try {
                    val stream: InputStream? = (owner.context as Context).assets.open("flutter_assets/NOTICES.Z")
                    stream?.close()
                    isFlutter = true
                } catch (e: IOException) {
                }
            }
            if (isFlutter) {
                this.payload = "Flutter"
                this.extra = null
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Development platform is: Flutter", null)
                }
            } else {
                this.payload = null
                this.extra = null
            }
        }
    }

    /**
     * Kind 9 image reader: the pool and parser list are null-checked before any slot is set, and
     * payload is an n_2 built from the input and pool whose Y field the read methods use as a
     * RewindableStream.
     */
    constructor(arrayPool: ByteArrayCache?, input: ImageInput, parsers: List<*>?) {
        this.kind = 9
        if (arrayPool == null) {
            throw NullPointerException("Argument must not be null")
        }
        this.extra = arrayPool
        if (parsers == null) {
            throw NullPointerException("Argument must not be null")
        }
        this.extraTwo = parsers
        this.payload = com.bumptech.glide.load.data.n_2(input, arrayPool)
    }

    constructor() : this(17, 0)

    /**
     * Kind 11 stores three lists as given, with no copying.
     */
    constructor(payload: ArrayList<*>, extra: ArrayList<*>, extraTwo: ArrayList<*>) {
        this.kind = 11
        this.payload = payload
        this.extra = extra
        this.extraTwo = extraTwo
    }

    /**
     * Returns the key-ID prefix bytes: empty for the no-prefix variant, otherwise five bytes, a
     * marker byte 0 or 1 followed by extraTwo as a big-endian int, so PREFIX_ONE with ID
     * 0x01020304 gives 01 01 02 03 04. Kind 18 reads payload as EAX parameters and every other
     * kind as GCM-SIV parameters; a prefixed variant needs extraTwo to be a non-null Int.
     */
    fun serializeParameters(): ByteValue {
        when (kind) {
            18 -> return when ((payload as EaxParams).variant) {
                EaxVariant.NO_PREFIX -> ByteValue.of(ByteArray(0))
                EaxVariant.PREFIX_ZERO -> ByteValue.of(
                    ByteBuffer.allocate(5)
                        .put(0.toByte())
                        .putInt(extraTwo as Int)
                        .array()
                )
                EaxVariant.PREFIX_ONE -> ByteValue.of(
                    ByteBuffer.allocate(5)
                        .put(1.toByte())
                        .putInt(extraTwo as Int)
                        .array()
                )
                else -> throw IllegalStateException("Unknown AesEaxParameters.Variant: " + (payload as EaxParams).variant)
            }
            else -> return when ((payload as GcmSivParams).variant) {
                GcmSivVariant.NO_PREFIX -> ByteValue.of(ByteArray(0))
                GcmSivVariant.PREFIX_ZERO -> ByteValue.of(
                    ByteBuffer.allocate(5)
                        .put(0.toByte())
                        .putInt(extraTwo as Int)
                        .array()
                )
                GcmSivVariant.PREFIX_ONE -> ByteValue.of(
                    ByteBuffer.allocate(5)
                        .put(1.toByte())
                        .putInt(extraTwo as Int)
                        .array()
                )
                else -> throw IllegalStateException("Unknown AesGcmSivParameters.Variant: " + (payload as GcmSivParams).variant)
            }
        }
    }

    /**
     * Returns the distinct tags stored for the given work spec ID as a list sized from the cursor
     * count; a null ID is bound as SQL NULL, and a row whose tag is NULL adds a null element. No
     * matching rows gives an empty list.
     */
    fun getWorkTags(value: String?): ArrayList<String?> {
        val statement = PooledQuery.obtain(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?")

        if (value == null) statement.bindNull(1)
        else statement.bindString(1, value)

        (payload as Database).checkAccess()
        val cursor: Cursor = com.google.crypto.tink.internal.t_2.y(payload as Database, statement)

        return try {
            val result = ArrayList<String?>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
            result
        } finally {
            cursor.close()
            statement.release()
        }
    }


    /**
     * Iterates a snapshot of the copy-on-write list, so additions made during the scan are not
     * seen; it stops at the first element whose a.o() is true and returns false for an empty list.
     */
    fun hasPendingOperations(): Boolean {
        for (op in (extra as CopyOnWriteArrayList<androidx.fragment.app.j0_2>)) {
            if (op.a.o()) {
                return true
            }
        }
        return false
    }

    /**
     * Accepts only 16 or 32 bytes; the error reports bits, so a key size of 24 yields "Invalid key
     * size 192".
     */
    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySize(keySize: Int) {
        if (keySize != 16 && keySize != 32) throw InvalidAlgorithmParameterException(
            String.format("Invalid key size %d; only 128-bit and 256-bit AES keys are supported", keySize * 8)
        )
        payload = keySize
    }

    /**
     * Tag sizes from 10 to 16 bytes inclusive are accepted, so 9 and 17 are rejected before extra
     * changes.
     */
    @Throws(GeneralSecurityException::class)
    fun setTagSize(tagSize: Int) {
        if (tagSize < 10 || 16 < tagSize) throw GeneralSecurityException("Invalid tag size for AesCmacParameters: " + tagSize)
        extra = tagSize
    }

    /**
     * Links a new node after the current tail and makes it the tail, keeping insertion order for
     * toString; a repeated key adds a second entry rather than replacing the first.
     */
    fun appendEntry(value: Any?, key: String?) {
        val entry = ChainNode(16, 0)
        (extraTwo as ChainNode).next = entry
        extraTwo = entry
        entry.value = value
        entry.key = key
    }

    /**
     * Rewinds the shared stream first because readImageSize and getImageType read the same stream,
     * and decoding must start from its beginning.
     */
    override fun decodeBitmap(options: BitmapFactory.Options?): Bitmap? {
        val stream = (payload as com.bumptech.glide.load.data.n_2).Y as RewindableStream
        stream.reset()
        return BitmapFactory.decodeStream(stream, null, options)
    }

    /**
     * Bitmap drawables are wrapped with the bitmap pool and passed to the transcoder in extra,
     * animated drawables go unchanged to the transcoder in extraTwo, and any other drawable yields
     * null.
     */
    override fun transcode(toTranscode: ResourceHandle, options: ResourceOptions): ResourceHandle? {
        val value = toTranscode.get() as Drawable
        return when (value) {
            is BitmapDrawable -> (extra as DrawableTranscoder).transcode(
                BitmapResources.wrap(value.bitmap, payload as RecycledBitmaps),
                options
            )
            is AnimatedDrawable -> (extraTwo as DrawableTranscoder).transcode(toTranscode, options)
            else -> null
        }
    }

    /**
     * Handles the result of one batch upload for the app key in payload; only status 200 or 204
     * with no error counts as success. Success deletes the queued batch row and may start the next
     * queued upload at once; failure releases the batch for a later retry. Whatever happens, the
     * finally block clears the in-progress flag and signals completion.
     */
    override fun onUploadComplete(
        type: String,
        statusCode: Int,
        error: Throwable?,
        responseData: ByteArray?,
        headers: MutableMap<String, MutableList<String>>?
    ) {
        val service = extraTwo as UploadScheduler
        val uploadKey = payload as String
        val measurementBatch = extra as QueuedBatch?

        service.worker().checkOnWorkerThread()
        service.checkInitialized()
        try {
            if ((statusCode == 200 || statusCode == 204) && error == null) {
                measurementBatch?.let {
                    val handler = service.batchStore
                    UploadScheduler.ensureReady(handler)
                    val rowId = it.rowId
                    handler.checkOnWorkerThread()
                    handler.checkStarted()
                    com.bumptech.glide.f_2.i(rowId)
                    qa_2.a()
                    // The upload-queue feature flag gates the row delete; with the flag off the
                    // batch row is left in place.
                    if (handler.config().isFeatureEnabled(null, FeatureFlags.UPLOAD_QUEUE)) {
                        val database = handler.writableDatabase()
                        val args = arrayOf(rowId.toString())
                        try {
                            // Exactly one row should match the row ID; zero is only logged, while
                            // an SQLite failure is logged and rethrown, and the finally block
                            // still runs.
                            if (database.delete("upload_queue", "rowid=?", args) != 1) {
                                handler.logger().warning.log("Deleted fewer rows from upload_queue than expected")
                            }
                        } catch (e: SQLiteException) {
                            handler.logger().error.logWithArg(e, "Failed to delete a MeasurementBatch in a upload_queue table")
                            throw e
                        }
                    }
                }
                service.logger().verbose.logWithArgs(uploadKey, statusCode, "Successfully uploaded batch from upload queue. appId, status")

                // When more batches are queued for this key and the network is up, the next upload
                // starts right away and the return skips scheduleNextUpload; the finally block
                // still resets the flag.
                if (service.configuration().isFeatureEnabled(null, FeatureFlags.UPLOAD_QUEUE)) {
                    val network = service.network
                    UploadScheduler.ensureReady(network)
                    if (network.isConnected()) {
                        val handler = service.batchStore
                        UploadScheduler.ensureReady(handler)
                        if (handler.hasQueuedBatches(uploadKey)) {
                            service.uploadQueuedBatches(uploadKey)
                            return
                        }
                    }
                }
            } else {
                service.logger().verbose.logWithArgs(uploadKey, statusCode, "Network upload failed. Will retry later. appId, status")
                measurementBatch?.let {
                    val handler = service.batchStore
                    UploadScheduler.ensureReady(handler)
                    handler.releaseBatch(it.rowId)
                }
            }
            // Reached after a failure, or after a success with nothing more to upload now.
            service.scheduleNextUpload()
        } finally {
            service.uploadInProgress = false
            service.onUploadFinished()
        }
    }

    /**
     * extra[0] is the write offset into the payload array; reading 4 bytes at offset 10 fills
     * indices 10 to 13 and moves the offset to 14. If the read throws, the offset stays put, and
     * the source is closed in every case.
     */
    override fun readFully(input: ByteSource, numBytes: Int) {
        try {
            input.read(payload as ByteArray, (extra as IntArray)[0], numBytes)
            (extra as IntArray)[0] += numBytes
        } finally {
            input.close()
        }
    }

    /**
     * end() puts the animator in its final state rather than stopping mid-way; the log names the
     * operation held in extra.
     */
    override fun cancelAnimator() {
        (payload as Animator).end()
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Animator from operation " + extra + " has been canceled.")
        }
    }

    /**
     * Sets the stream's extra field to its buffer length while holding the stream's monitor, so
     * the update does not overlap other code that locks the same stream.
     */
    override fun resetBuffer() {
        val stream = (payload as com.bumptech.glide.load.data.n_2).Y as RewindableStream
        synchronized(stream) {
            stream.extra = stream.buffer.size
        }
    }

    /**
     * Calls are wrapped to run through the executor only when one was supplied; otherwise the
     * original call is returned unchanged.
     */
    override fun adaptCall(call: RemoteCall): Any {
        val executor = extra as Executor?
        return if (executor != null) ExecutorCall(executor, call) else call
    }

    /**
     * Rewinds before handing the stream, the byte-array pool and the header parsers to the size
     * lookup, so the result does not depend on earlier reads.
     */
    override fun readImageSize(): Int {
        val options = extraTwo as List<ImageHeaderParser>
        val stream = (payload as com.bumptech.glide.load.data.n_2).Y as RewindableStream
        stream.reset()
        return com.google.crypto.tink.internal.t_2.r(extra as ByteArrayCache, stream, options)
    }

    override fun getType(): Type = payload as Type

    /**
     * Needs all three values; the builder constructors preset only the variant, so setKeySize and
     * setTagSize must run first or this throws.
     */
    @Throws(GeneralSecurityException::class)
    fun buildAesCmacParameters(): CmacParams {
        val keySize = payload as Int?
            ?: throw GeneralSecurityException("key size not set")
        val tagSize = extra as Int?
            ?: throw GeneralSecurityException("tag size not set")
        val variant = extraTwo as CmacVariant?
            ?: throw GeneralSecurityException("variant not set")
        return CmacParams(keySize, tagSize, variant)
    }

    override fun getImageType(): ImageHeaderParser.ImageType {
        val options = extraTwo as List<ImageHeaderParser>
        val stream = (payload as com.bumptech.glide.load.data.n_2).Y as RewindableStream
        stream.reset()
        return com.google.crypto.tink.internal.t_2.t(extra as ByteArrayCache, stream, options)
    }

    /**
     * Single use: payload is cleared after building, so a second call throws
     * IllegalStateException. A primary ID, when set, must match one entry's id; a null ID skips
     * that check. The result gets an unmodifiable view of the entry list.
     */
    @Throws(GeneralSecurityException::class)
    fun buildKeyset(): KeysetData {
        payload as ArrayList<KeysetEntry>?
            ?: throw IllegalStateException("cannot call build() twice")

        val primaryId = extraTwo as Int?
        if (primaryId != null) {
            val entries = payload as ArrayList<KeysetEntry>
            val found = entries.any { it.id == primaryId }
            if (!found) throw GeneralSecurityException("primary key ID is not present in entries")
        }
        val result = KeysetData(
            extra as KeysetMetadata,
            Collections.unmodifiableList(payload as ArrayList<KeysetEntry>),
            extraTwo as Int?
        )
        payload = null
        return result
    }

    /**
     * Only the expiration timestamp is required; the message lists missing names after a space, as
     * in "Missing required properties: tokenExpirationTimestamp". Payload and status may stay
     * null.
     */
    fun buildToken(): AuthToken {
        var missingFields = ""

        if (extra as Long? == null) {
            missingFields += " tokenExpirationTimestamp"
        }
        if (missingFields.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missingFields")
        }
        return AuthToken(payload as String?, extra as Long, extraTwo as TokenStatus?)
    }

    override fun n(): Any {
        // A stored value never has the expected type; without one the call fails as well
        if (payload != null) throw ClassCastException()
        throw NullPointerException()
    }

    /**
     * Checks run in order: parameters and key material present, key material size equal to the
     * parameter key size, then an ID present exactly when the variant is prefixed. The
     * serializeParameters call reads payload as EAX parameters only on a kind-18 holder.
     */
    @Throws(GeneralSecurityException::class)
    fun buildAesEaxKey(): EaxKey {
        if (payload as EaxParams? == null || extra as SecretKeyBytes? == null) {
            throw GeneralSecurityException("Cannot build without parameters and/or key material")
        }
        if ((payload as EaxParams).keySize != (extra as SecretKeyBytes).size()) {
            throw GeneralSecurityException("Key size mismatch")
        }

        if ((payload as EaxParams).variant != EaxVariant.NO_PREFIX &&  extraTwo as Int? == null) {
            throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
        }
        if ((payload as EaxParams).variant == EaxVariant.NO_PREFIX &&  extraTwo as Int? != null) {
            throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
        }
        this.serializeParameters()
        return EaxKey()
    }

    /**
     * Same checks as the EAX builder, for GCM-SIV parameters; serializeParameters reads payload as
     * GCM-SIV parameters on any holder whose kind is not 18.
     */
    @Throws(GeneralSecurityException::class)
    fun buildAesGcmSivKey(): GcmSivKey {
        if (payload as GcmSivParams? == null || extra as SecretKeyBytes? == null) {
            throw GeneralSecurityException("Cannot build without parameters and/or key material")
        }
        if ((payload as GcmSivParams).keySize != (extra as SecretKeyBytes).size()) {
            throw GeneralSecurityException("Key size mismatch")
        }

        if ((payload as GcmSivParams).variant != GcmSivVariant.NO_PREFIX &&  extraTwo as Int? == null) {
            throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
        }
        if ((payload as GcmSivParams).variant == GcmSivVariant.NO_PREFIX &&  extraTwo as Int? != null) {
            throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
        }
        this.serializeParameters()
        return GcmSivKey()
    }

    /**
     * The encoder context is built before the null check, so a null value writes nothing. Lookup
     * uses the value's exact runtime class, so a subclass without its own entry throws
     * EncodingException even if a superclass has one.
     */
    @Throws(IOException::class)
    fun encodeTo(value: Any?, outputStream: ByteArrayOutputStream) {
        val objectEncoders = payload as Map<Class<*>, TypedObjectEncoder<*>>
        val dataEncoder = StreamEncoderContext(outputStream, objectEncoders, extra as Map<*, *>, extraTwo as TypedObjectEncoder<*>)

        if (value == null) return

        val objectEncoder = objectEncoders[value.javaClass]
            ?: throw EncodingException("No encoder for " + value.javaClass.toString())
        @Suppress("UNCHECKED_CAST")
        (objectEncoder as ValueEncoder<Any?>).encode(value, dataEncoder)
    }

    /**
     * Encrypts the decimal text of the number; loadCredentials parses it back with toLong after
     * decrypting.
     */
    fun encryptLong(plaintext: Long): String {
        val context = payload as Context
        val cipher = extraTwo as StringCipher
        return cipher.encrypt(context, plaintext.toString())
    }

    /**
     * Kind 14 prints the name and entries, for example "Foo{a=1, 2}" for (1, key a) and (2, no
     * key); an array value goes through deepToString of a one-element wrapper with the outer
     * brackets cut, so intArrayOf(1, 2) prints "[1, 2]". Kind 3 prints nine weights between "[ "
     * and "] " followed by payload; other kinds use the default toString.
     */
    override fun toString(): String {
        when (kind) {
            14 -> {
                val sb = StringBuilder(32)
                sb.append(payload as String).append('{')
                var current = (this.extra as ChainNode).next as ChainNode?
                var separator = ""
                while (current != null) {
                    val value = current.value
                    sb.append(separator)
                    val key = current.key as String?
                    if (key != null) sb.append(key).append('=')
                    if (value != null && value.javaClass.isArray) {
                        val arrayString = Arrays.deepToString(arrayOf(value))
                        sb.append(arrayString, 1, arrayString.length - 1)
                    } else {
                        sb.append(value)
                    }
                    current = current.next as ChainNode?
                    separator = ", "
                }
                return sb.append('}').toString()
            }
            3 -> {
                var res = "[ "
                if (payload as Variable? != null) {
                    for (i in 0 until 9)
                        res += (payload as Variable).weights[i].toString() + " "
                }
                res += "] " + payload

                return res
            }
            else -> return super.toString()
        }
    }

    /**
     * Same path as encryptLong, but for text that is already a string.
     */
    fun encryptString(plaintext: String): String {
        val context = payload as Context
        val cipher = extraTwo as StringCipher
        return cipher.encrypt(context, plaintext)
    }

    /**
     * Builds the URL from the base in payload and the query map in extra, adds headers from
     * extraTwo and reads the whole body as UTF-8 text in 8192-character chunks. The connection's
     * getInputStream throws IOException for error status codes, so such responses surface as
     * exceptions; stream and connection are closed in every case.
     */
    @Throws(IOException::class)
    fun sendGetRequest(): com.android.billingclient.api.h_2 {
        var responseData: String? = null
        var stream: InputStream? = null
        var connection: HttpsURLConnection? = null

        try {
            val endpointUrl = buildUrl(payload as String, extra as Map<String, String?>)
            val message = "GET Request URL: $endpointUrl"
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", message, null)
            }
            val openedConnection = URL(endpointUrl).openConnection() as HttpsURLConnection
            connection = openedConnection
            // Both timeouts are 10000 ms, so a stalled connect or read fails after ten seconds.
            openedConnection.readTimeout = 10000
            openedConnection.connectTimeout = 10000
            openedConnection.requestMethod = "GET"
            for ((key, value) in extraTwo as Map<String, String>) {
                openedConnection.addRequestProperty(key, value)
            }
            openedConnection.connect()
            val responseCode = openedConnection.responseCode
            stream = openedConnection.inputStream
            if (stream != null) {
                val reader: Reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
                val buffer = CharArray(8192)
                val builder = StringBuilder()

                while (true) {
                    val size = reader.read(buffer)
                    if (size == -1) break

                    builder.append(buffer, 0, size)
                }
                responseData = builder.toString()
            }

            return com.android.billingclient.api.h_2(
                responseData,
                responseCode,
                3
            )
        } finally {
            stream?.close()
            connection?.disconnect()
        }
    }

    /**
     * The key comes from the canonical name, so each class gets one shared instance per store;
     * local and anonymous classes have no canonical name and are rejected.
     */
    fun getViewModel(modelClass: Class<*>): androidx.lifecycle.c1_2 {
        val canonicalName = modelClass.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")

        return createViewModel(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName",
            modelClass
        )
    }

    /**
     * Returns the stored instance when it already has the requested class, after passing it to
     * u0_2.b when the factory is an x0_2 with a non-null d. Otherwise it creates a new one and
     * stores it under the key, replacing a null slot or an instance of another class.
     */
    fun createViewModel(key: String, modelClass: Class<*>): androidx.lifecycle.c1_2 {
        val viewModelStore = payload as androidx.lifecycle.i1_2

        val existing = viewModelStore.a[key] as androidx.lifecycle.c1_2?
        if (modelClass.isInstance(existing)) {

            if (extra as androidx.lifecycle.g1_2 is androidx.lifecycle.x0_2) {
                val liveDataRegistry = (extra as androidx.lifecycle.x0_2).d
                liveDataRegistry?.let {
                    androidx.lifecycle.u0_2.b(
                        existing!!,
                        (extra as androidx.lifecycle.x0_2).e,
                        it
                    )
                }
            }

            return existing!!
        }

        // Copies the default creation data and adds the key, so the defaults kept in extraTwo stay
        // unchanged between calls.
        val mutableExtras = MutableCreationData(extraTwo as CreationData)
        mutableExtras.map.put(androidx.lifecycle.e1_2.b, key)

        val viewModel: androidx.lifecycle.c1_2 =
            try {
                (extra as androidx.lifecycle.g1_2).b(
                    modelClass, mutableExtras
                )
            } catch (e: AbstractMethodError) {
                (extra as androidx.lifecycle.g1_2).a(modelClass)
            }

        // Put vm to shared viewModelStore
        val replaceVM = (payload as androidx.lifecycle.i1_2).a.put(key, viewModel)
        // Any instance displaced by the put gets b() called on it.
        replaceVM?.b()

        return viewModel
    }

    /**
     * Reads and decrypts the token and its two timestamps; an unparsable timestamp becomes -1. A
     * missing or empty token or either timestamp at -1 returns null. An EncryptionException during
     * these reads clears the whole preference file and is rethrown. The refresh token is optional,
     * becomes "" when absent, and is decrypted outside the try, so an error there propagates
     * without clearing the file.
     */
    fun loadCredentials(): StoredToken? {
        val sharedPref = (payload as Context).getSharedPreferences(extra as String, Context.MODE_PRIVATE)
        val decryptedAccessToken: String?
        val expiresAt: Long
        val issuedClientTime: Long
        try {
            val accessToken = sharedPref.getString("accessToken", null)
            decryptedAccessToken = accessToken?.let {
                (extraTwo as StringCipher).decrypt(payload as Context, it)
            }
            expiresAt = sharedPref.getString("expiresIn", null)?.let {
                val decrypted = (extraTwo as StringCipher).decrypt(payload as Context, it)
                try {
                    decrypted.toLong()
                } catch (e: NumberFormatException) { -1L }
            } ?: -1L
            issuedClientTime = sharedPref.getString("issuedClientTime", null)?.let {
                val decrypted = (extraTwo as StringCipher).decrypt(payload as Context, it)
                try {
                    decrypted.toLong()
                } catch (e: NumberFormatException) { -1L }
            } ?: -1L
        } catch (e: EncryptionException) {
            (payload as Context).getSharedPreferences(((extra as String)), Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply()
            throw e
        }

        if (decryptedAccessToken == null || TextUtils.isEmpty(decryptedAccessToken)
            || expiresAt == -1L || issuedClientTime == -1L) {
            return null
        }
        val refreshToken = sharedPref.getString("refreshToken", null)?.let {
            (extraTwo as StringCipher).decrypt(payload as Context, it)
        }
        return StoredToken(
            expiresAt,
            issuedClientTime,
            decryptedAccessToken,
            refreshToken ?: ""
        )
    }

    companion object {
        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun buildUrl(url: String, params: Map<String, String?>): String {
            val paramStringBuilder = StringBuilder()
            val entries = params.entries.iterator()
            if (entries.hasNext()) {
                val firstEntry = entries.next()
                paramStringBuilder
                    .append(firstEntry.key)
                    .append("=")
                    .append(firstEntry.value?.let { URLEncoder.encode(it, "UTF-8") } ?: "")
                while (entries.hasNext()) {
                    val entry = entries.next()
                    paramStringBuilder
                        .append("&")
                        .append(entry.key)
                        .append("=")
                        .append(entry.value?.let { URLEncoder.encode(it, "UTF-8") } ?: "")
                }
            }
            val serializedParams = paramStringBuilder.toString()
            if (serializedParams.isEmpty()) return url

            return if (url.contains("?")) {
                // Avoids a doubled separator when the existing query string already ends in "&".
                val appendParams = if (!url.endsWith("&")) "&$serializedParams" else serializedParams
                "$url$appendParams"
            } else "$url?$serializedParams"
        }

    }
}
