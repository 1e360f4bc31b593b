/*
 * Parses Intel HEX text, where each line holds a colon, a two-digit byte count, a four-digit
 * address, a two-digit record type, the data and a two-digit checksum. readHexFile tracks a base
 * address from type 02 and 04 records and groups data records into contiguous blocks. It returns
 * the block start addresses and the block bytes as two parallel lists. readHexFileData joins all
 * data into one block with no address, and readBlockSizes turns comma-separated hex text into
 * integers.
 */
package com.valsato.beds.service.flashcontainer.utils;

import com.valsato.dart2.framework.util.ByteArrayConverterUtil;
import com.valsato.diagserver.bosch.FlashDataSet;
import com.valsato.ebike.common.util.BoschHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Reader for Intel hex data.
 */
public class IntelHexReader {

	/**
	 * These are character offsets into a line: the record type sits at indexes 7 and 8, after the
	 * colon, the count and the address.
	 */
	private static final int RECORD_TYPE_BEGIN_INDEX = 7;
	private static final int RECORD_TYPE_END_INDEX = 9;
	/**
	 * The checksum is cut off every data line and is never verified.
	 */
	private static final int CHECKSUM_LENGTH = 2;

	private IntelHexReader() {
	}

	/**
	 * Reads a hex file and returns a {@link List} with blocks addresses (byte
	 * arrays) and related data (byte arrays)
	 * 
	 * <pre>
	 * List<List<byte[]>> hexFile = myHexReader.readHexFile("C:/path");
	 * List<byte[]> addresses = hexFile.get(0);
	 * byte[] addressOfBlockOne = addresses.get(0);
	 * byte[] addressOfBlockTwo = addresses.get(1);
	 * List<byte[]> data = hexFile.get(1);
	 * byte[] dataOfBlockOne = data.get(0);
	 * byte[] dataOfBlockTwo = data.get(1);
	 * </pre>
	 * 
	 * @param hexFile
	 *            the hex file to read, or the hex content itself if no such file exists
	 * @return {@link List} with size two, index 0 contains the {@link List} of
	 *         address byte arrays and index 1 the {@link List} of data byte
	 *         arrays
	 * @throws IOException
	 *             if reading fails or an unknown record type is found
	 */
	public static List<List<byte[]>> readHexFile(String hexFile) throws IOException {

		BufferedReader br = null;

		byte[] blockAddress = null;
		int baseAddress = 0;
		int lastWrittenByte = 0;
		StringBuilder sb = new StringBuilder();
		List<byte[]> addresses = new ArrayList<byte[]>();
		List<byte[]> datas = new ArrayList<byte[]>();
		List<List<byte[]>> result = new ArrayList<List<byte[]>>();
		result.add(addresses);
		result.add(datas);

		try {

			// The argument is treated as a path if such a file exists. Otherwise the string itself
			// is read as HEX content, using the platform default charset.
			File f = new File(hexFile);

			if (f.exists()) {

				br = new BufferedReader(new FileReader(hexFile));

			} else {

				InputStream is = new ByteArrayInputStream(hexFile.getBytes());
				br = new BufferedReader(new InputStreamReader(is));
			}

			String line = br.readLine();

			while (line != null) {

				// A line shorter than nine characters, including a blank one, makes substring
				// throw StringIndexOutOfBoundsException.
				String recordType = line.substring(RECORD_TYPE_BEGIN_INDEX, RECORD_TYPE_END_INDEX);

				// extended segment address (sba)
				if ("02".equals(recordType)) {

					String sbaString = line.substring(9, 13);
					byte[] sbaBa = BoschHelper.hexStringToByteArray(sbaString);
					int sbaInt = BoschHelper.byteArrayToInteger(sbaBa);
					// A segment address is shifted left by four bits, so 1000 becomes base
					// 0x10000.
					baseAddress = sbaInt << 4;

					// data
				} else if ("00".equals(recordType)) {

					String recordAddress = line.substring(3, 7);
					byte[] recordAddressArray = BoschHelper.hexStringToByteArray(recordAddress);
					int recordAddressInt = BoschHelper.byteArrayToInteger(recordAddressArray);
					// The 16-bit record offset is added to the current base. After an 04 record of
					// 0001, offset 0010 lands at 0x10010.
					int absoluteAddressInt = baseAddress + recordAddressInt;

					// initialization
					if (lastWrittenByte == 0) {

						// Before any data record has been read, lastWrittenByte is 0, so the first
						// block starts here at this record's absolute address.
						blockAddress = BoschHelper.integerToByteArray(absoluteAddressInt);

						// Two zero bytes are put in front of a shorter address, so a two-byte
						// value becomes four bytes.
						if (blockAddress.length < 4) {

							byte[] zero = { 0, 0 };
							blockAddress = BoschHelper.concatByteArrays(zero, blockAddress);
						}

						sb.append(line.substring(9, line.length() - CHECKSUM_LENGTH));

						// data continues the current block
					} else if (absoluteAddressInt == lastWrittenByte) {

						// The data is contiguous: a record starting at 0x0110 right after one that
						// ended at 0x0110 joins the same block.
						sb.append(line.substring(9, line.length() - CHECKSUM_LENGTH));

						// gap, new block address is calculated
					} else {

						// A gap ends the current block. Its collected hex is converted and stored
						// with its start address before a new block begins at this record.
						byte[] dataArray = BoschHelper.hexStringToByteArray(sb.toString());
						addresses.add(blockAddress);
						datas.add(dataArray);

						sb.delete(0, sb.length());

						blockAddress = BoschHelper.integerToByteArray(absoluteAddressInt);

						if (blockAddress.length < 4) {

							byte[] zero = { 0, 0 };
							blockAddress = BoschHelper.concatByteArrays(zero, blockAddress);
						}

						sb.append(line.substring(9, line.length() - CHECKSUM_LENGTH));
					}

					// set new last written byte
					String recordLengthString = line.subSequence(1, 3).toString();
					byte[] recordLengthArray = BoschHelper.hexStringToByteArray(recordLengthString);
					int recordLengthInt = BoschHelper.byteArrayToInteger(recordLengthArray);
					// For a record of 0x10 bytes at 0x0100, this sets lastWrittenByte to 0x0110
					// for the next comparison.
					lastWrittenByte = absoluteAddressInt + recordLengthInt;

					// extended linear address (like sba, needed in addition)
				} else if ("04".equals(recordType)) {

					String elaString = line.substring(9, 13);
					byte[] elaBa = BoschHelper.hexStringToByteArray(elaString);
					int elaInt = BoschHelper.byteArrayToInteger(elaBa);
					// A linear address gives the upper 16 bits, so 0001 makes the base 0x10000.
					baseAddress = elaInt << 16;

					// end of file
				} else if ("01".equals(recordType)) {

					// The end-of-file record stores the pending block and returns at once, so any
					// lines after it are never read.
					byte[] dataArray = BoschHelper.hexStringToByteArray(sb.toString());
					addresses.add(blockAddress);
					datas.add(dataArray);

					result.set(0, addresses);
					result.set(1, datas);

					return result;

					// start linear or start segment address, ignored
				} else if ("05".equals(recordType) || "03".equals(recordType)) {

					// contains e.g. start address

					// not hex file
				} else {

					// Any record type other than 00 to 05 aborts parsing.
					throw new IOException("Incorrect hex file: unknown record type." + recordType);
				}

				line = br.readLine();
			}

		} finally {

			if (br != null) {

				// Runs on the early return and on exceptions alike, so the reader is always
				// closed.
				br.close();
			}
		}

		// Reached only when the input has no end-of-file record. On this path, data still held in
		// sb is not added to the lists.
		result.set(0, addresses);
		result.set(1, datas);

		return result;
	}

	/**
	 * Reads the block sizes and returns them as list.
	 * 
	 * <pre>
	 * List<Integer> blockSizes = myHexReader.readBlockSizes("64, ff");
	 * </pre>
	 * 
	 * @param blockSizesAsString
	 *            the block sizes as string
	 * @return the block sizes as list
	 */
	public static List<Integer> readBlockSizes(String blockSizesAsString) {

		List<Integer> result = new ArrayList<>();

		// For "64, ff" the tokens are "64" and " ff", and spaces are removed before hex2int. Blank
		// tokens, such as the empty one in ",,", are skipped.
		String[] tokens = blockSizesAsString.split(",");
		for (String token : tokens) {
			if (StringUtils.isNotBlank(token)) {
				result.add(BoschHelper.hex2int(token.replaceAll(" ", "")));
			}
		}

		return result;
	}

    public static FlashDataSet readHexFileData(String hexFileName) throws IOException {
        // Unlike readHexFile, this needs an existing file. The file is opened before the try, so a
        // missing file throws FileNotFoundException.
        BufferedReader br = new BufferedReader(new FileReader(hexFileName));
        StringBuilder sb = new StringBuilder();
        FlashDataSet myDataSet = new FlashDataSet();

        try {
            String line = br.readLine();
            while (line != null) {

                String recordType = line.substring(RECORD_TYPE_BEGIN_INDEX, RECORD_TYPE_END_INDEX);

                // data
                if (StringUtils.equals(recordType, "00")) {
                    // Only data records count. Addresses, gaps and other record types are ignored,
                    // so all data is joined end to end.
                    sb.append(line.substring(9, line.length() - CHECKSUM_LENGTH));
                }
                line = br.readLine();
            }

            byte[] dataArray = ByteArrayConverterUtil.hexStringToByteArray(sb.toString());
            // The whole file becomes a single block with a null address.
            myDataSet.addBlock(null, dataArray);
        } finally {
            if (br != null) {
                br.close();
            }
        }

        return myDataSet;
    }
}
