/*
 * Holds a field element as four 64-bit words and implements FieldElement over them with
 * characteristic-two addition, which is word-wise XOR. Multiplication, squaring, inversion and
 * square root hand the words to the x_2 and y_2 helpers. The fused forms combine two 8-word
 * intermediates before one conversion back to four words. Operands are cast to BinaryFieldElement,
 * so mixing element types throws ClassCastException. The size-only constructor leaves elements
 * unset, so arithmetic on such an instance fails.
 */
package app.binaryfield

import gd.y_2
import kotlin.jvm.internal.x_2
import math.FieldElement
import numbers.LongNumbers
import java.math.BigInteger

class BinaryFieldElement : FieldElement {
    /**
     * Expected to hold four words; the array constructor keeps the caller's array by reference
     * rather than copying it.
     */
    lateinit var elements: LongArray

    constructor(fieldSize: Int) : super(fieldSize)

    constructor(elements: LongArray) : super(3) {
        this.elements = elements
    }

    /**
     * Reads exactly four words from each side, so shorter arrays throw
     * ArrayIndexOutOfBoundsException and words past index 3 are ignored.
     */
    override fun add(element: FieldElement): FieldElement {
        val longs = LongArray(4)
        val other = element as BinaryFieldElement
        val otherData = other.elements
        val data = elements
        longs[0] = data[0] xor otherData[0]
        longs[1] = data[1] xor otherData[1]
        longs[2] = data[2] xor otherData[2]
        longs[3] = data[3] xor otherData[3]
        return BinaryFieldElement(longs)
    }

    /**
     * Flips only bit 0 of word 0, e.g. a low word of 6 becomes 7, and 7 becomes 6.
     */
    override fun addOne(): FieldElement {
        val longs = LongArray(4)
        val data = elements
        longs[0] = data[0] xor 1L
        longs[1] = data[1]
        longs[2] = data[2]
        longs[3] = data[3]
        return BinaryFieldElement(longs)
    }

    override fun equals(obj: Any?): Boolean {
        if (obj === this) {
            return true
        }
        if (obj !is BinaryFieldElement) {
            return false
        } else {
            return LongNumbers.areEqual(elements, obj.elements)
        }
    }

    /**
     * A zero divisor reaches the IllegalStateException from invert before any multiplication runs.
     */
    override fun divide(element: FieldElement): FieldElement {
        return multiply(element.invert())
    }

    override fun hashCode(): Int {
        return y_2.i0(elements, 4) xor 0x16caffe
    }

    /**
     * Constant for every value, zero included; it is not the position of the highest set bit.
     */
    override fun bitLength(): Int {
        return 239
    }

    override fun invert(): FieldElement {
        val longs = LongArray(4)
        val data = elements
        if (LongNumbers.isZero(data)) {
            throw IllegalStateException()
        } else {
            // longs1 and longs2 are scratch buffers that trade roles through the chain of helper
            // calls with counts 3, 7, 14, 29, 59 and 119; only the last call touches longs, the
            // array the returned element wraps.
            val longs1 = LongArray(4)
            val longs2 = LongArray(4)
            x_2.m(data, longs1)
            x_2.k(longs1, data, longs1)
            x_2.m(longs1, longs1)
            x_2.k(longs1, data, longs1)
            x_2.n(longs1, 3, longs2)
            x_2.k(longs2, longs1, longs2)
            x_2.m(longs2, longs2)
            x_2.k(longs2, data, longs2)
            x_2.n(longs2, 7, longs1)
            x_2.k(longs1, longs2, longs1)
            x_2.n(longs1, 14, longs2)
            x_2.k(longs2, longs1, longs2)
            x_2.m(longs2, longs2)
            x_2.k(longs2, data, longs2)
            x_2.n(longs2, 29, longs1)
            x_2.k(longs1, longs2, longs1)
            x_2.m(longs1, longs1)
            x_2.k(longs1, data, longs1)
            x_2.n(longs1, 59, longs2)
            x_2.k(longs2, longs1, longs2)
            x_2.m(longs2, longs2)
            x_2.k(longs2, data, longs2)
            x_2.n(longs2, 119, longs1)
            x_2.k(longs1, longs2, longs1)
            x_2.m(longs1, longs)
            return BinaryFieldElement(longs)
        }
    }

    override fun isOne(): Boolean {
        return LongNumbers.isOne(elements)
    }

    override fun isZero(): Boolean {
        return LongNumbers.isZero(elements)
    }

    override fun multiply(element: FieldElement): FieldElement {
        val longs = LongArray(4)
        x_2.k(elements, (element as BinaryFieldElement).elements, longs)
        return BinaryFieldElement(longs)
    }

    override fun multiplyAdd(a: FieldElement, b: FieldElement, c: FieldElement): FieldElement {
        return multiplyAddReduced(a, b, c)
    }

    override fun multiplyAddReduced(a: FieldElement, b: FieldElement, c: FieldElement): FieldElement {
        val aData = (a as BinaryFieldElement).elements
        val bData = (b as BinaryFieldElement).elements
        val cData = (c as BinaryFieldElement).elements

        // xy collects both 8-word intermediates so that the conversion to four words happens once;
        // the receiver is paired with a, and b with c.
        val xy = LongArray(8)
        val data = elements
        val tt = LongArray(8)
        x_2.h(data, aData, tt)
        x_2.a(xy, tt, xy)

        // Cleared so the second intermediate starts from zero rather than from the first one's
        // words.
        tt.fill(0L)
        x_2.h(bData, cData, tt)
        x_2.a(xy, tt, xy)

        val longs = LongArray(4)
        x_2.l(xy, longs)
        return BinaryFieldElement(longs)
    }

    /**
     * Because addition is XOR, x plus x is zero, so the receiver is its own negative.
     */
    override fun negate(): FieldElement {
        return this
    }

    override fun sqrt(): FieldElement {
        val longs = LongArray(4)
        val data = elements
        // Each helper result is split into 32-bit halves: hi and low2 gather the low halves of a
        // word pair, while low and hi2 gather the high halves.
        val u0 = y_2.H1(data[0])
        val u1 = y_2.H1(data[1])
        val hi = (u0 and 0xFFFFFFFFL) or (u1 shl 32)
        val low = (u0 ushr 32) or (u1 and 0xFFFFFFFFL.inv())
        val u2 = y_2.H1(data[2])
        val u3 = y_2.H1(data[3])
        val low2 = (u2 and 0xFFFFFFFFL) or (u3 shl 32)
        val hi2 = (u2 ushr 32) or (u3 and 0xFFFFFFFFL.inv())
        // These regroup hi2 and low across a 49/15-bit boundary; e.g. z0 puts bits 49 to 63 of low
        // into its low 15 bits, with hi2 shifted above them.
        val z2 = hi2 ushr 49
        val z0 = (low ushr 49) or (hi2 shl 15)
        val z1 = hi2 xor (low shl 15)
        val z = LongArray(8)
        // Each entry is a bit offset split into word n ushr 6 and shift n and 63, so 39 gives word
        // 0, shift 39, and 120 gives word 1, shift 56.
        val SQRT_Z = intArrayOf(39, 120)
        for (n in SQRT_Z) {
            val i = n ushr 6
            val bits = n and 0x3F
            z[i] = z[i] xor (low shl bits)
            // Kotlin masks Long shift counts to six bits, so ushr -bits shifts right by 64 minus
            // bits, e.g. 25 for 39; with i at most 1, i + 4 stays inside z.
            z[i + 1] = z[i + 1] xor ((z1 shl bits) or (low ushr -bits))
            z[i + 2] = z[i + 2] xor ((z0 shl bits) or (z1 ushr -bits))
            z[i + 3] = z[i + 3] xor ((z2 shl bits) or (z0 ushr -bits))
            z[i + 4] = z[i + 4] xor (z2 ushr -bits)
        }
        x_2.l(z, longs)
        // hi and low2 are XORed into the two low words after the conversion, not fed into it.
        longs[0] = longs[0] xor hi
        longs[1] = longs[1] xor low2
        return BinaryFieldElement(longs)
    }

    override fun square(): FieldElement {
        val longs = LongArray(4)
        x_2.m(elements, longs)
        return BinaryFieldElement(longs)
    }

    override fun multiplySubtract(a: FieldElement, b: FieldElement): FieldElement {
        val aData = (a as BinaryFieldElement).elements
        val bData = (b as BinaryFieldElement).elements

        val xy = LongArray(8)
        val data = elements
        val tt = LongArray(8)
        // Unlike multiplyAddReduced, the receiver goes alone through the one-operand helper j
        // before a and b are paired.
        x_2.j(data, tt)
        x_2.a(xy, tt, xy)

        tt.fill(0L)
        x_2.h(aData, bData, tt)
        x_2.a(xy, tt, xy)

        val longs = LongArray(4)
        x_2.l(xy, longs)
        return BinaryFieldElement(longs)
    }

    override fun plus(other: FieldElement): FieldElement {
        return add(other)
    }

    override fun isOdd(): Boolean {
        return (elements[0] and 1L) != 0L
    }

    override fun toBigInteger(): BigInteger {
        return LongNumbers.toBigInteger(elements)
    }
}
