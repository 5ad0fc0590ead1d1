package com.gz.atnfc.calibration;

public class LimitTable {

	/**
	 * Each of the three rows holds min, max and decimals, in that order.
	 */
	public int[][] limits = new int[3][3];

	public LimitTable() {

	}

	public void reset() {
		for (int i = 0; i < 3; i++) {
			switch (i) {
			case 0:
				limits[i][0] = 0; // Min
				limits[i][1] = 4000; // Max
				limits[i][2] = 1;
				break;
			case 1:
				limits[i][0] = -1000;
				limits[i][1] = 7000;
				limits[i][2] = 2;
				break;
			case 2:
				limits[i][0] = 0;
				limits[i][1] = 4000;
				limits[i][2] = 0;
				break;
			}
		}
	}

	public void parseRows(String[] rows, byte[] format) {
		// The decimals come from format bytes 13 to 15, so format needs at least 16 bytes.
		for (int i = 0; i < 3; i++)
			limits[i][2] = format[i + 13];
		for (int i = 0; i < 3; i++) {
			// Each row needs 8 hex digits, min then max, read as 16-bit two's complement. For
			// example, FC18 is 64536, which becomes -1000.
			String buffer = rows[i].substring(0, 4); // Parse HEX string >
														// signed int
			if (Integer.parseInt(buffer, 16) > 32767)
				limits[i][0] = (65536 - Integer.parseInt(buffer, 16))
						* (-1);
			else
				limits[i][0] = Integer.parseInt(buffer, 16);

			buffer = rows[i].substring(4, 8);
			if (Integer.parseInt(buffer, 16) > 32767)
				limits[i][1] = (65536 - Integer.parseInt(buffer, 16))
						* (-1);
			else
				limits[i][1] = Integer.parseInt(buffer, 16);
		}
	}
	
	public int[] getRow(int i){
		return limits[i];
	}
	
	public int getMin(int i){
		return limits[i][0];
	}
	
	public int getMax(int i){
		return limits[i][1];
	}
	
	public int getDecimals(int i){
		return limits[i][2];
	}
}
