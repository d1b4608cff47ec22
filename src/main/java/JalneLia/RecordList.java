/*
 * Typed access to the base list: `getRecord` casts the item at an index to `DecoderProperty`.
 */
package JalneLia;

class RecordList extends BaseList {
	public DecoderProperty getRecord(int offset) {
		return (DecoderProperty) items.get(offset);
	}

}
