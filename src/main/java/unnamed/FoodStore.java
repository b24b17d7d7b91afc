/*
 * Keeps a 10-by-20 table of food names and integer values grouped into ten categories. It starts
 * from built-in defaults and overlays user edits kept in the "Foods" record store. Running the
 * thread builds the defaults with initData and then reads each stored record into its row and
 * column. editFood writes one 42-byte record per edited cell, and resetFoods deletes the store and
 * rebuilds the defaults on another thread. Every storage method opens the shared store field,
 * closes it and sets it to null, with a finally block closing it if an exception left it open;
 * failures fill errorTitle and errorMessage instead of being thrown.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class FoodStore extends Thread implements Loader
{
	/**
	 * Non-null only while a method has a store open; each method sets it back to null after
	 * closing, so its finally block can tell whether a close is still needed.
	 */
	private RecordStore store;
	
	/**
	 * Number of edited foods held in "Foods": counted per record in run, raised when editFood adds
	 * a new record, and zeroed when resetFoods deletes the store.
	 */
	public int foodCount;
	
	public String[] categories;
	public String[][] foodNames;
	public int[][] foodValues;
	/**
	 * True for a cell whose edit is already stored, so editFood overwrites its record instead of
	 * adding one and counting it against the limit.
	 */
	private boolean[][] edited;
	/**
	 * Record id in "Foods" for each edited cell, kept as a byte and passed to setRecord when that
	 * cell is edited again.
	 */
	private byte[][] recordIds;
	private boolean[] categoryEnabled;
	public byte[][] extraA;
	public byte[][] extraB;
	/**
	 * -1 in either means nothing is selected; saveSelection reads extraA and extraB only when both
	 * are zero or more.
	 */
	public byte selectedRow;
	public byte selectedCol;
	
	public String errorTitle;
	public String errorMessage;
	
	/**
	 * Receives this object through showMessage when run meets a storage error.
	 */
	private MainController controller;

	/**
	 * All tables stay null until initData runs, so the thread must be started, or resetFoods
	 * called, before any method that indexes them.
	 */
	public FoodStore(MainController controller)
	{
		this.controller = controller;
		
		// set all the values to an 'empty' state
		store = null;
		categories = null;
		foodNames = null;
		foodValues = null;
		recordIds = null;
		edited = null;
		categoryEnabled = null;
		extraA = null;
		extraB = null;
		selectedRow = -1;
		selectedCol = -1;
		errorMessage = "";
		errorTitle = "";
		
		// other values
		foodCount = 0;
	}

	public final String getErrorMessage()
	{
		return errorMessage;
	}

	public final String getErrorTitle()
	{
		return errorTitle;
	}

	/**
	 * Writes five bytes over record 1 of the existing "TrackingFoods" store: row, column, the
	 * selected cell's extraA and extraB bytes, and a zero byte. With nothing selected the record
	 * becomes -1, -1, 0, 0, 0. Opening does not create the store, and any storage failure,
	 * including a missing store or missing record 1, is ignored without setting the error fields.
	 */
	public final void saveSelection()
	{
		try {
			store = RecordStore.openRecordStore("TrackingFoods", false);
			byte[] data = new byte[5];
			data[0] = selectedRow;
			data[1] = selectedCol;
			
			if (selectedCol >= 0 && selectedRow >= 0) {
				data[2] = extraA[selectedRow][selectedCol];
				data[3] = extraB[selectedRow][selectedCol];
			}
			
			store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
			store = null;
		} catch (RecordStoreException e) {
		} finally {
			if (store != null) {
				try {
					store.closeRecordStore();
					store = null;
				} catch (Exception ex) {}
			}
		}
	}

	/**
	 * Deletes every record and then the "Foods" store itself, then rebuilds the default tables on
	 * a new thread, so in-memory edits are discarded too. Returns false with the error fields set
	 * if erasing fails; when no "Foods" store exists it returns true and still rebuilds.
	 */
	public final boolean resetFoods()
	{
		boolean ok = true;
        String[] recordStores;
		// listRecordStores returns null when the suite owns no stores, which skips straight to the
		// rebuild.
		if ((recordStores = RecordStore.listRecordStores()) != null) {
			for (int i = 0; i < recordStores.length; i++) {
				if (recordStores[i].equals("Foods")) {
					try {
						store = RecordStore.openRecordStore("Foods", false);

						RecordEnumeration e = store.enumerateRecords(null, null, false);
						while (e.hasNextElement()) {
							store.deleteRecord(e.nextRecordId());
						}
						// The store is closed before deleteRecordStore, since a store that is
						// still open cannot be deleted.
						store.closeRecordStore();
						store = null;
						RecordStore.deleteRecordStore("Foods");
						foodCount = 0;
					} catch (RecordStoreNotFoundException ex) {
						ok = false;
						errorTitle = "Storage error";
						errorMessage = "Error finding stored food data to erase. (debug = " + ex.getMessage() + ")";
					} catch (RecordStoreException ex) {
						ok = false;
						errorTitle = "Storage error";
						errorMessage = "Error occured while trying to erase foods. (debug = " + ex.getMessage() + ")";
					} finally {
						if (store != null) {
							try {
								store.closeRecordStore();
								store = null;
							} catch (Exception ex) {}
						}
					}
					// Store names are unique within the suite, so the search stops after the
					// match.
					break;
				}
			}
		}
		// reload the default food tables in the background
		new Thread() {
			public final void run() {
				initData();
			}
		}.start();
		return ok;
	}

	/**
	 * Replaces every table with fresh defaults: ten categories of twenty foods each, all
	 * categories enabled and no cell marked edited. extraA and extraB are new zero-filled arrays,
	 * so anything held in them before is lost.
	 */
	private void initData()
	{
		edited = new boolean[10][20];
		recordIds = new byte[10][20];
		extraA = new byte[10][20];
		extraB = new byte[10][20];
		System.gc();
		categoryEnabled = new boolean[] {
			true, true, true, true, true, true, true, true, true, true
		};

		categories = new String[] {
			"Bebidas", "Carbohidratos", "Carne y Pescado", "Cereales y Mermeladas", "Comidas", "Dulces y Aperitivos", "Fruta", "L\341cteos", "Salsas y Sopas", "Verduras"
		};
		foodNames = new String[][] {
			{
				"Agua 250ml", "Agua t\363nica 250ml", "Caf\351 200ml", "Cerveza 200ml", "Chocolate con leche 200ml", "Cognac 25ml", "Cola 250ml", "Cola light 250ml", "Crema de cacao 50ml", "Jugo anan\341 200ml", 
				"Jugo manzana 200ml", "Jugo naranja 200ml", "Licor 50ml", "Mate 200ml", "Sidra 200ml", "T\351 200ml", "Vino blanco 200ml", "Vino tinto 200ml", "Vodka 25ml", "Whisky 25ml"
			}, {
				"Arroz blanco 180g", "Croissants 100g", "Harina de cebada 100g", "Harina de centeno 100g", "Harina de ma\355z 100g", "Harina de trigo 100g", "Pan alem\341n 90g", "Pan centeno 90g", "Pan con salvado 90g", "Pan criollo 90g", 
				"Pan de ma\355z 90g", "Pan de viena 90g", "Pan franc\351s 90g", "Pan negro 90g", "Pan trigo 90g", "Pasta 230g", "Pizza calabreza 300g", "Pizza queso&tomate 300g", "Pizza Vegetariana 300g", "Tallarin 220g"
			}, {
				"Abadejo 90g", "Bonito 90g", "Calamar 90g", "Chorizo 50g", "Costilla cerdo 90g", "Costilla ternera 90g", "Jam\363n Cocido 47g", "Jam\363n Crudo 50g", "Jurel 90g", "Langostino 90g", 
				"Lenguado 90g", "Merluza 90g", "Paleta cordero 90g", "Paleta vacuno 90g", "Panceta cerdo 90g", "Pescadilla fresca 90g", "Pollo al horno 100g", "Pollo hervido 100g", "Sardina fresca 90g", "Vacuno asado 90g"
			}, {
				"Almendras 15g", "Arroz con leche 180g", "Avellanas 15g", "Cacahuetes tostados 15g", "Casta\361a 15g", "Cebada 40g", "Chocolate para untar 15g", "Copos de Avena 40g", "Copos de Ma\355z 40g", "Copos de Trigo 40g", 
				"Grisines 40g", "Mantecol 15g", "Mermelada de naranja 15g", "Miel 15g", "Muesli 50g", "Nueces 15g", "Pi\361ones 15g", "Pistachos 15g", "Salvado de trigo 40g", "S\351mola hervida 40g"
			}, {
				"Bacalao 140g", "Canelones vegetales 340g", "Cappelettis 4 quesos 230g", "Carne de pollo 95g", "Caviar en lata 80g", "Ensalada 150g", "Ensalada de arroz 150g", "Estofado de cordero 135g", "Hamburguesa veg/queso 150g", "Huevo frito 58g", 
				"Huevo hervido 58g", "Lasa\361a 420g", "Pasta carne&tomate 230g", "Pastr\363n 230g", "Picadillo de carne 230g", "Pulpo 140g", "Ravioles carne/jam\363n 230g", "Tallarines al huevo 230g", "Tapa de asado 140g", "Tortilla francesa 100g"
			}, {
				"Az\372car Blanca 5g", "Az\372car Morena 5g", "Barra chocolate 25g", "Bizcocho Bay Biscuit 60g", "Bizcocho Canale 60g", "Bizcocho de vainilla 60g", "Caramelos 25g", "Chocolate con leche 50g", "Churros 50g", "Doughnuts 50g", 
				"Dulce de batata 50g", "Dulce de leche 50g", "Dulce de membrillo 50g", "Galleta de campo 50g", "Galleta marinera 50g", "Galletita dulce 50g", "Galletita integral 50g", "Jaleas 15g", "Panqueques 50g", "Papas fritas 50g"
			}, {
				"Aceitunas 15g", "Anan\341 85g", "Banana 100g", "Ciruela 55g", "Coco 55g", "Durazno 80g", "Frutilla 80g", "Higos 80g", "Kaki 80g", "Kinoto 80g", 
				"Kiwi 100g", "Lim\363n 80g", "Manzana 112g", "Mel\363n 150g", "Membrillo 80g", "Moras 80g", "Naranja 160g", "Pera 150g", "Sand\355a 150g", "Uvas 100g"
			}, {
				"Leche Condensada 100g", "Leche De Cabra 300g", "Leche Descremada 300g", "Leche Entera 300g", "Leche Parc. Descrem. 300g", "Manteca 15g", "Margarina 15g", "Queso Camenbert 40g", "Queso Cheddar 40g", "Queso Cremoso 40g", 
				"Queso Gruy\351re 40g", "Queso Holanda 40g", "Queso Mozarella 40g", "Queso Parmesano 40g", "Queso Petit Suisse 40g", "Queso Roquefort 40g", "Yogur bebible 75g", "Yogur descremado 125g", "Yogur natural 125g", "Yogur saborizado 125g"
			}, {
				"Aceite de Oliva 5g", "Caldo com\372n 220g", "Crema de apio 220g", "Crema de calabaza 220g", "Crema de coliflor 220g", "Crema de puerros 220g", "Levadura 100g", "Mayonesa 12g", "Mostaza 5g", "Sal 5g", 
				"Salsa agridulce 12g", "Salsa barbacoa 12g", "Salsa besamela 12g", "Salsa de soja 12g", "Salsa de tomate 90g", "Salsa para fideo 90g", "Sopa de pollo 220g", "Sopa instant\341nea 220g", "Sopa vegetal 220g", "Vinagre 5g"
			}, {
				"Ajo 2g", "Arveja cocida 60g", "Batata 85g", "Berenjena 60g", "Br\363coli cocido 85g", "Cebolla cruda 75g", "Champi\361ones 10g", "Coles Bruselas Cocidas 90g", "Esp\341rragos 80g", "Espinacas 70g", 
				"Lechuga 60g", "Mastuerzo 60g", "Papa, cruda 60g", "Papa, frita 60g", "Pepino 23g", "Pimiento 80g", "Repollo 80g", "Tomate crudo 85g", "Zanahorias Cocidas 95g", "Zapallo, crudo 60g"
			}
		};
		// Values line up index for index with foodNames; they are the defaults that editFood
		// replaces and run overlays from storage.
		foodValues = new int[][] {
			{
				0, 85000, 4000, 60000, 180000, 70000, 128125, 3125, 130000, 82000, 
				76000, 72000, 157000, 4000, 72000, -1, 148000, 136000, 78750, 66000
			}, {
				610200, 373000, 364000, 363000, 339000, 340000, 237600, 212400, 203400, 252000, 
				247500, 276300, 242100, 243900, 153900, 365700, 738000, 831000, 648000, 215600
			}, {
				64800, 197100, 71100, 175000, 288000, 125100, 99170, 236500, 134100, 87300, 
				70200, 75600, 89100, 186300, 603000, 60750, 162000, 198000, 137700, 153000
			}, {
				91800, 261000, 97500, 90300, 6375, 141600, 82350, 47600, 43200, 150400, 
				136800, 55350, 90900, 43200, 181500, 103200, 103200, 90150, 68400, 28000
			}, {
				107800, 1368500, 632500, 161500, 209600, 18000, 247500, 159300, 360000, 113680, 
				85260, 802200, 232300, 287500, 418600, 78400, 581900, 660100, 215600, 225000
			}, {
				19250, 18650, 125000, 225600, 236400, 240600, 95250, 260000, 174000, 195500, 
				127500, 142000, 139000, 150000, 180500, 205000, 205500, 39150, 117500, 265000
			}, {
				82400, 32800, 76000, 28800, 210100, 60000, 32800, 334400, 69600, 58400, 
				34320, 35200, 32080, 41920, 46400, 20000, 29520, 37200, 46500, 48000
			}, {
				328000, 234000, 98880, 203940, 142140, 111600, 58500, 114800, 166400, 120800, 
				151600, 138000, 102800, 166000, 72800, 170400, 46500, 97500, 416250, 137500
			}, {
				44950, 17600, 116600, 107800, 118800, 105600, 53000, 82920, 6950, 0, 
				18840, 11600, 7800, 5160, 43200, 42300, 127600, 871200, 105600, 1100
			}, {
				2180, 77400, 180200, 16800, 20400, 18150, 2720, 31500, 11920, 21420, 
				7800, 30600, 51600, 97200, 2300, 13520, 12800, 14365, 22800, 16200
			}
		};
	}

	/**
	 * Enables every category except the given one, which is disabled; a value outside 0 to 9
	 * leaves all ten enabled.
	 */
	public final void selectCategory(int category)
	{
		for (int i = 0; i < categoryEnabled.length; i++)
			categoryEnabled[i] = i != category;
	}

	public final boolean isCategoryEnabled(int category)
	{
		return categoryEnabled[category];
	}

	/**
	 * Returns true at once when both name and value are unchanged, without touching storage.
	 * Otherwise it creates "Foods" if absent, then overwrites the cell's record if already edited,
	 * or adds one only while fewer than 20 records exist. Memory is updated only after the store
	 * closes, so a failure leaves the tables as they were.
	 */
	public final boolean editFood(int row, int col, String foodName, int foodValue)
	{
		if (foodNames[row][col].equals(foodName) && foodValues[row][col] == foodValue)
			return true;
		boolean create = false;
        String[] recordStores;
		// A null list or no store named "Foods" means openRecordStore must be allowed to create
		// it.
		if ((recordStores = RecordStore.listRecordStores()) != null) {
			create = true;
			for (int i = 0; i < recordStores.length; i++) {
				if (recordStores[i].equals("Foods")) {
					create = false;
					break;
				}
			}
		} else {
			create = true;
		}
		boolean ok = true;
		try {
			store = RecordStore.openRecordStore("Foods", create);
			// A cell already edited reuses its record and is not blocked by the limit; only new
			// cells count toward the 20 records.
			if (!edited[row][col] && store.getNumRecords() >= 20) {
				ok = false;
				errorTitle = "Edit Limit";
				errorMessage = "Sorry, but you cannot edit any more foods - you have reached the limit.  You may re-edit a food item that you have already edited, or reset all items";
			} else {
				// record layout: row, col, name (up to 26 bytes, 0-terminated), two extra bytes, 4-byte value
				byte[] b = new byte[42];
				b[0] = (byte) row;
				b[1] = (byte) col;
				byte[] nameData = foodName.getBytes();
				// Names longer than 26 bytes are cut to 26. At exactly 26 the terminator lands on
				// b[28] and is then overwritten by extraA, so run falls back to reading all 26
				// bytes.
				int len = nameData.length <= 26 ? nameData.length : 26;
				System.arraycopy(nameData, 0, b, 2, len);
				b[2 + len] = 0;
				b[28] = extraA[row][col];
				b[29] = extraB[row][col];
				// Big-endian: 85000 is 0x00014C08, stored as 0x00, 0x01, 0x4C, 0x08 in bytes 30 to
				// 33; bytes 34 to 41 stay zero.
				b[30] = (byte) (foodValue >> 24 & 0xff);
				b[31] = (byte) (foodValue >> 16 & 0xff);
				b[32] = (byte) (foodValue >> 8 & 0xff);
				b[33] = (byte) (foodValue & 0xff);
				if (edited[row][col]) {
					store.setRecord(recordIds[row][col], b, 0, b.length);
				} else {
					// The id is read before addRecord so it names the record about to be added,
					// which later edits of this cell overwrite.
					recordIds[row][col] = (byte) store.getNextRecordID();
					store.addRecord(b, 0, b.length);
					edited[row][col] = true;
					foodCount++;
				}
				store.closeRecordStore();
				store = null;
				foodNames[row][col] = foodName;
				foodValues[row][col] = foodValue;
				// Editing a food re-enables its category if selectCategory had disabled it.
				categoryEnabled[row] = true;
				ok = true;
			}
		} catch (RecordStoreNotFoundException ex) {
			errorTitle = "Storage error";
			errorMessage = "Cannot find the persistant storage for the foods. (debug = " + ex.getMessage() + ")";
			ok = false;
		} catch (RecordStoreFullException ex) {
			errorTitle = "Storage error";
			errorMessage = "No more space left to store foods on your phone. (debug = " + ex.getMessage() + ")";
			ok = false;
		} catch (RecordStoreNotOpenException ex) {
			errorTitle = "Storage error";
			errorMessage = "Cannot access persistant storage - failed to open. (debug = " + ex.getMessage() + ")";
			ok = false;
		} catch (InvalidRecordIDException ex) {
			errorTitle = "Storage error";
			errorMessage = "Food storage failed. (debug = " + ex.getMessage() + ")";
			ok = false;
		} catch (RecordStoreException ex) {
			errorTitle = "Storage error";
			errorMessage = "Food storage failed. (debug = " + ex.getMessage() + ")";
			ok = false;
		} finally {
			if (store != null) {
				try {
					store.closeRecordStore();
					store = null;
				} catch (Exception e) {}
			}
		}
		return ok;
	}

	/**
	 * Loads the foods: defaults first, then every stored edit on top, so storage holds only
	 * changed cells. Each record bumps foodCount and marks its cell edited. Errors set the error
	 * fields and pass this object to the controller's showMessage, while records already read stay
	 * applied.
	 */
	public final void run()
	{
		// The tables must exist before records are written into them.
		initData();
        String[] recordStores;
		if ((recordStores = RecordStore.listRecordStores()) != null) {
			for (int i = 0; i < recordStores.length; i++) {
				if (recordStores[i].equals("Foods")) {
					try {
						store = RecordStore.openRecordStore("Foods", false);
						RecordEnumeration e = store.enumerateRecords(null, null, false);
						while (e.hasNextElement()) {
							foodCount++;
							int index = e.nextRecordId();
							byte b[] = store.getRecord(index);
							int row = b[0];
							int col = b[1];
							String foodName = null;
							// Searches the 26 name bytes, offsets 2 to 27, for the zero terminator
							// written by editFood.
							for (int j = 2; j < 28; j++) {
								if (b[j] == 0) {
									foodName = new String(b, 2, j - 2);
									break;
								}
							}

							if (foodName == null)
								foodName = new String(b, 2, 26);
							// Masking each byte with 0xff stops sign extension; a value of -1,
							// written as four 0xFF bytes, sums back to -1 because the top shift
							// overflows into the sign bit.
							int foodValue = ((b[30] & 0xff) << 24) + ((b[31] & 0xff) << 16) + ((b[32] & 0xff) << 8) + (b[33] & 0xff);
							edited[row][col] = true;
							foodNames[row][col] = foodName;
							foodValues[row][col] = foodValue;
							recordIds[row][col] = (byte) index;
						}
						store.closeRecordStore();
						store = null;
					} catch (RecordStoreNotFoundException ex) {
						errorTitle = "Storage error";
						errorMessage = "Cannot find the persistant storage for the foods. (debug = " + ex.getMessage() + ")";
						controller.showMessage(this);
					} catch (RecordStoreFullException ex) {
						errorTitle = "Storage error";
						errorMessage = "No more space left to store foods on your phone. (debug = " + ex.getMessage() + ")";
						controller.showMessage(this);
					} catch (RecordStoreNotOpenException ex) {
						errorTitle = "Storage error";
						errorMessage = "Cannot access persistant storage - failed to open. (debug = " + ex.getMessage() + ")";
						controller.showMessage(this);
					} catch (InvalidRecordIDException ex) {
						errorTitle = "Storage error";
						errorMessage = "Reading foods from storage failed. (debug = " + ex.getMessage() + ")";
						controller.showMessage(this);
					} catch (RecordStoreException ex) {
						errorTitle = "Storage error";
						errorMessage = "Reading foods from storage failed. (debug = " + ex.getMessage() + ")";
						controller.showMessage(this);
					} finally {
						if (store != null) {
							try {
								store.closeRecordStore();
								store = null;
							} catch (Exception ex) {}
						}
					}
				}
			}
		}
	}

}
