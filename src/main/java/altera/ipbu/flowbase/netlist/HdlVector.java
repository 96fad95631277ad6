package altera.ipbu.flowbase.netlist;

import altera.ipbu.flowbase.exceptions.NetlistInvalidRadixException;
import altera.ipbu.flowbase.exceptions.NetlistInvalidWidthException;

import java.math.BigInteger;

/**
 * A bit-vector literal of a fixed number of bits.
 */
public class HdlVector {
    // number base by radix code: 1 hexadecimal, 2 decimal, 3 binary
    private static final int[] RADIX = {0, 16, 10, 2};

    final int m_nBits;
    final BigInteger m_value;

    /**
     * @param value the literal, a negative value is stored in two's complement
     * @param radix 1 hexadecimal, 2 decimal, 3 binary
     * @param nBits the vector width
     * @throws NetlistInvalidRadixException for an unknown radix or a digit that is illegal in it
     * @throws NetlistInvalidWidthException when nBits is below 1 or the value does not fit
     */
    public HdlVector(String value, int radix, int nBits)
        throws NetlistInvalidRadixException, NetlistInvalidWidthException {
        if (radix < 1 || radix >= RADIX.length)
            throw new NetlistInvalidRadixException("Unknown radix " + radix);
        BigInteger v;
        try {
            v = new BigInteger(value.trim(), RADIX[radix]);
        } catch (NumberFormatException e) {
            throw new NetlistInvalidRadixException("Illegal digit in " + value + " for radix " + radix);
        }
        if (nBits < 1 || v.bitLength() > (v.signum() < 0 ? nBits - 1 : nBits))
            throw new NetlistInvalidWidthException("Value " + value + " does not fit in " + nBits + " bits");
        m_nBits = nBits;
        m_value = v.signum() < 0 ? v.add(BigInteger.ONE.shiftLeft(nBits)) : v;
    }

    /** @return the binary digits, nBits of them */
    public String toString() {
        return m_value.setBit(m_nBits).toString(2).substring(1);
    }
}
