// Stand-in for the DAW host: the values it holds for the extension, each calling its observers when it changes.
package standin;

import com.bitwig.extension.callback.BooleanValueChangedCallback;
import com.bitwig.extension.callback.ColorValueChangedCallback;
import com.bitwig.extension.callback.DoubleValueChangedCallback;
import com.bitwig.extension.callback.IntegerValueChangedCallback;
import com.bitwig.extension.callback.NoArgsCallback;
import com.bitwig.extension.callback.ObjectValueChangedCallback;
import com.bitwig.extension.callback.StringValueChangedCallback;
import com.bitwig.extension.controller.api.PlayingNote;
import com.bitwig.extension.controller.api.PlayingNoteArrayValue;
import com.bitwig.extension.controller.api.SettableBeatTimeValue;
import com.bitwig.extension.controller.api.SettableColorValue;
import com.bitwig.extension.controller.api.SettableEnumValue;
import com.bitwig.extension.controller.api.SettableIntegerValue;
import com.bitwig.extension.controller.api.SettableRangedValue;
import com.bitwig.extension.controller.api.SettableStringValue;
import com.bitwig.extension.controller.api.Signal;
import com.bitwig.extension.controller.api.SoloValue;
import com.bitwig.extension.controller.api.StringArrayValue;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Read-only values are held by the same classes as settable ones, so the DAW's side (a test or a
 * run) sets them through the settable interface, or through set here for string arrays and notes.
 */
public final class Values {
	/** Every kind of value a proxy method can hand out, in the order they are matched. */
	static final List<Class<?>> KINDS = List.of(Bool.class, Text.class, Int.class, BeatTime.class,
			Ranged.class, Colour.class, Texts.class, Notes.class);

	private Values() {
	}

	abstract static class HostValue<T, C> {
		protected volatile T value;
		protected final List<C> observers = new CopyOnWriteArrayList<>();

		HostValue(T initial) {
			value = initial;
		}

		/**
		 * The empty body means get works and observers are called whether or not the value was
		 * marked interested, unlike Bitwig, which raises an error when a value is read without
		 * markInterested having been called first.
		 */
		public void markInterested() {
		}

		public void addValueObserver(C callback) {
			observers.add(callback);
		}

		/** Stores the new value and calls the observers; returns false, calling none, when nothing changed. */
		protected boolean update(T newValue) {
			if (Objects.deepEquals(value, newValue)) {
				return false;
			}
			value = newValue;
			for (C observer : observers) {
				notify(observer, newValue);
			}
			return true;
		}

		abstract void notify(C observer, T newValue);
	}

	public static class Bool extends HostValue<Boolean, BooleanValueChangedCallback> implements SoloValue {
		public Bool() {
			this(false);
		}

		public Bool(boolean initial) {
			super(initial);
		}

		public boolean get() {
			return value;
		}

		public void set(boolean newValue) {
			update(newValue);
		}

		public void toggle() {
			update(!value);
		}

		void notify(BooleanValueChangedCallback observer, Boolean newValue) {
			observer.valueChanged(newValue);
		}
	}

	public static class Text extends HostValue<String, StringValueChangedCallback>
			implements SettableStringValue, SettableEnumValue {
		public Text() {
			this("");
		}

		public Text(String initial) {
			super(initial);
		}

		public String get() {
			return value;
		}

		public void set(String newValue) {
			update(newValue);
		}

		void notify(StringValueChangedCallback observer, String newValue) {
			observer.valueChanged(newValue);
		}
	}

	public static class Int extends HostValue<Integer, IntegerValueChangedCallback> implements SettableIntegerValue {
		public Int() {
			super(0);
		}

		public int get() {
			return value;
		}

		public void set(int newValue) {
			update(newValue);
		}

		void notify(IntegerValueChangedCallback observer, Integer newValue) {
			observer.valueChanged(newValue);
		}
	}

	public static class BeatTime extends HostValue<Double, DoubleValueChangedCallback> implements SettableBeatTimeValue {
		public BeatTime() {
			super(0d);
		}

		public double get() {
			return value;
		}

		public void set(double newValue) {
			update(newValue);
		}

		void notify(DoubleValueChangedCallback observer, Double newValue) {
			observer.valueChanged(newValue);
		}
	}

	/**
	 * Holds the raw value; the normalised one is the raw value's place between min and max. Value
	 * observers get the normalised value, raw observers the raw one.
	 */
	public static class Ranged extends HostValue<Double, DoubleValueChangedCallback> implements SettableRangedValue {
		private final double min;
		private final double max;
		private final List<DoubleValueChangedCallback> rawObservers = new CopyOnWriteArrayList<>();

		public Ranged() {
			this(0, 1, 0);
		}

		public Ranged(double min, double max, double initial) {
			super(initial);
			this.min = min;
			this.max = max;
		}

		public double get() {
			return normalise(value);
		}

		public double getRaw() {
			return value;
		}

		public void set(double newValue) {
			setRaw(min + newValue * (max - min));
		}

		public void setRaw(double newValue) {
			if (update(newValue)) {
				for (DoubleValueChangedCallback observer : rawObservers) {
					observer.valueChanged(newValue);
				}
			}
		}

		public void addRawValueObserver(DoubleValueChangedCallback callback) {
			rawObservers.add(callback);
		}

		void notify(DoubleValueChangedCallback observer, Double newValue) {
			observer.valueChanged(normalise(newValue));
		}

		private double normalise(double raw) {
			return (raw - min) / (max - min);
		}
	}

	public static class Colour extends HostValue<float[], ColorValueChangedCallback> implements SettableColorValue {
		public Colour() {
			super(new float[] { 0, 0, 0 });
		}

		public float red() {
			return value[0];
		}

		public float green() {
			return value[1];
		}

		public float blue() {
			return value[2];
		}

		public void set(float red, float green, float blue) {
			update(new float[] { red, green, blue });
		}

		void notify(ColorValueChangedCallback observer, float[] newValue) {
			observer.valueChanged(newValue[0], newValue[1], newValue[2]);
		}
	}

	public static class Texts extends HostValue<String[], ObjectValueChangedCallback<String[]>> implements StringArrayValue {
		public Texts() {
			super(new String[0]);
		}

		public String[] get() {
			return value;
		}

		public String get(int index) {
			return value[index];
		}

		public void set(String... newValue) {
			update(newValue);
		}

		void notify(ObjectValueChangedCallback<String[]> observer, String[] newValue) {
			observer.valueChanged(newValue);
		}
	}

	public static class Notes extends HostValue<PlayingNote[], ObjectValueChangedCallback<PlayingNote[]>>
			implements PlayingNoteArrayValue {
		public Notes() {
			super(new PlayingNote[0]);
		}

		public void set(PlayingNote... newValue) {
			update(newValue);
		}

		void notify(ObjectValueChangedCallback<PlayingNote[]> observer, PlayingNote[] newValue) {
			observer.valueChanged(newValue);
		}
	}

	/** A note the DAW reports as playing. */
	public record Note(int pitch, int velocity) implements PlayingNote {
	}

	/** A signal has no value; fire calls its observers, as the user pressing its button. */
	public static class Trigger implements Signal {
		private final List<NoArgsCallback> observers = new CopyOnWriteArrayList<>();

		public void addSignalObserver(NoArgsCallback callback) {
			observers.add(callback);
		}

		public void fire() {
			for (NoArgsCallback observer : observers) {
				observer.call();
			}
		}
	}
}
