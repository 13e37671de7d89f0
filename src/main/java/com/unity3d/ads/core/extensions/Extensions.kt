package com.unity3d.ads.core.extensions

import android.util.Base64
import com.google.protobuf.ByteString
import java.nio.ByteBuffer
import java.util.UUID
import kotlin.time.DurationUnit
import kotlin.time.TimeMark

/** The 16 bytes of a UUID, most significant first. */
fun ByteString.toUUID(): UUID = ByteBuffer.wrap(toByteArray()).let { UUID(it.long, it.long) }

fun ByteString.toBase64(): String = Base64.encodeToString(toByteArray(), Base64.NO_WRAP)

/** Milliseconds since this mark, with their fraction. */
fun TimeMark.elapsedMillis(): Double = elapsedNow().toDouble(DurationUnit.MILLISECONDS)

/** The 16 bytes of this UUID, most significant first, as [toUUID] reads them. */
fun UUID.toByteString(): ByteString =
    ByteString.copyFrom(ByteBuffer.allocate(16).putLong(mostSignificantBits).putLong(leastSignificantBits).array())
