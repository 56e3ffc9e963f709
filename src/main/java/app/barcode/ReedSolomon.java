/*
 * Builds log and antilog tables for a Galois field from a field polynomial, forms a generator
 * polynomial, and computes Reed-Solomon parity over byte or int data by shift-register division.
 * The constructor fills the tables. setGenerator must then be called before either parity method,
 * because both read degree and generator.
 */
package app.barcode;

public class ReedSolomon {
    public int[]generator;
    public int fieldMax;
    public int degree;
    public int[]logTable;
    public int[]expTable;

    public ReedSolomon(int fieldPolynomial) {
        int m = 0, b;

        //Initialize fields
        degree = fieldMax = 0;

        //Get degree of fieldPolynomial
        int primes = fieldPolynomial;
        // Counts the bit length of fieldPolynomial; b ends as its top bit and m as its degree. For
        // example, 0x12D (301) gives m=8, b=256 and fieldMax=255.
        for (b = 1; b <= primes; b <<= 1) m++;
        b >>= 1; m--;

        fieldMax = (1 << m) - 1;
        logTable = new int[fieldMax+1];
        expTable = new int[fieldMax];

        for (int i = 0, x = 1; i < fieldMax; i++) {
            expTable[i] = x;
            logTable[x] = i;
            x <<= 1;
            // Multiplies x by the field generator; when the shift reaches the top bit, XOR with
            // the polynomial brings it back into the field.
            if ((x & b) > 0) x = x ^ fieldPolynomial;
        }
    }

    public void computeParityBytes(int databytes, byte[] data, byte[] parity) {
        int feedback;

        for (int i = 0; i < degree; i++) parity[i] = 0;

        for (int i = 0; i < databytes; i++) {
            // The & 0xFF undoes the sign extension of a Java byte, so symbols 128 to 255 index the
            // tables correctly.
            feedback = (data[i] ^ parity[degree-1]) & 0xFF;
            for (int j = degree-1; j > 0; j--) {
                // Zero has no logarithm, so a zero factor skips the multiply and only shifts the
                // register.
                if (feedback > 0 && generator[j] > 0)
                    parity[j] = (byte)(parity[j-1] ^
                            expTable[(logTable[feedback] + logTable[generator[j]]) % fieldMax]);
                else
                    parity[j] = parity[j-1];
            }
            if (feedback > 0 && generator[0] > 0) {
                parity[0] = (byte)expTable[(logTable[feedback] + logTable[generator[0]]) % fieldMax];
            } else {
                parity[0] = 0;
            }
        }
    }

    public void computeParityInts(int databytes, int[] data, int[] parity) {
        int feedback;

        for (int i = 0; i < degree; i++) parity[i] = 0;

        for (int i = 0; i < databytes; i++) {
            // Works like computeParityBytes without masking, so symbols can use the full field up
            // to fieldMax.
            feedback = data[i] ^ parity[degree-1];
            for (int j = degree-1; j > 0; j--) {
                if (feedback > 0 && generator[j] > 0)
                    parity[j] = parity[j-1] ^
                            expTable[(logTable[feedback] + logTable[generator[j]]) % fieldMax];
                else
                    parity[j] = parity[j-1];
            }
            if (feedback > 0 && generator[0] > 0) {
                parity[0] = expTable[(logTable[feedback] + logTable[generator[0]]) % fieldMax];
            } else {
                parity[0] = 0;
            }
        }
    }

    public void clear() {
        // Afterwards the tables are empty, so setGenerator or either parity method would index out
        // of bounds on this instance.
        logTable = new int[0];
        expTable = new int[0];
        generator = new int[0];
    }

    public void setGenerator(int numParityBytes, int firstRoot) {
        int w;

        generator = new int[numParityBytes+1];

        degree = numParityBytes;
        w = firstRoot;

        generator[0] = 1;
        // Each pass multiplies the generator by (x + α^w) for w from firstRoot to firstRoot +
        // degree - 1; addition in this field is XOR.
        for(int i=1; i<=degree; i++) {
            generator[i]=1;
            for(int j=i-1;j>0;j--) {
                if (generator[j]>0)
                    generator[j] = expTable[(logTable[generator[j]]+w) % fieldMax];
                generator[j] = generator[j] ^ generator[j-1];
            }
            generator[0]=expTable[(logTable[generator[0]]+w) % fieldMax];
            w++;
        }
    }
}
