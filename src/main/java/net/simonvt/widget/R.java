package net.simonvt.widget;

public final class R {
	public static final class attr {
		public static final int numberPickerStyle = 0x7f01008e;
		public static final int numberPickerUpButtonStyle = 0x7f01008f;
		public static final int numberPickerDownButtonStyle = 0x7f010090;
		public static final int numberPickerInputTextStyle = 0x7f010091;
		public static final int solidColor = 0x7f010092;
		public static final int flingable = 0x7f010093;
		public static final int selectionDivider = 0x7f010094;
		public static final int selectionDividerHeight = 0x7f010095;
	}

	public static final class drawable {
		public static final int np_numberpicker_down_btn_holo_light = 0x7f02007e;
		public static final int np_numberpicker_down_disabled_focused_holo_dark = 0x7f02007f;
		public static final int np_numberpicker_down_disabled_focused_holo_light = 0x7f020080;
		public static final int np_numberpicker_down_disabled_holo_light = 0x7f020082;
		public static final int np_numberpicker_down_focused_holo_light = 0x7f020084;
		public static final int np_numberpicker_down_longpressed_holo_light = 0x7f020086;
		public static final int np_numberpicker_down_normal_holo_light = 0x7f020088;
		public static final int np_numberpicker_down_pressed_holo_light = 0x7f02008a;
		public static final int np_numberpicker_selection_divider = 0x7f02008b;
		public static final int np_numberpicker_up_btn_holo_light = 0x7f02008d;
		public static final int np_numberpicker_up_disabled_focused_holo_light = 0x7f02008f;
		public static final int np_numberpicker_up_disabled_holo_light = 0x7f020091;
		public static final int np_numberpicker_up_focused_holo_light = 0x7f020093;
		public static final int np_numberpicker_up_longpressed_holo_light = 0x7f020095;
		public static final int np_numberpicker_up_normal_holo_light = 0x7f020097;
		public static final int np_numberpicker_up_pressed_holo_light = 0x7f020099;

		public static final int np_numberpicker_down_btn_holo_dark = 0x7f02007d;
		public static final int np_numberpicker_down_disabled_holo_dark = 0x7f020081;
		public static final int np_numberpicker_down_focused_holo_dark = 0x7f020083;
		public static final int np_numberpicker_down_longpressed_holo_dark = 0x7f020085;
		public static final int np_numberpicker_down_normal_holo_dark = 0x7f020087;
		public static final int np_numberpicker_down_pressed_holo_dark = 0x7f020089;
		public static final int np_numberpicker_up_btn_holo_dark = 0x7f02008c;
		public static final int np_numberpicker_up_disabled_focused_holo_dark = 0x7f02008e;
		public static final int np_numberpicker_up_disabled_holo_dark = 0x7f020090;
		public static final int np_numberpicker_up_focused_holo_dark = 0x7f020092;
		public static final int np_numberpicker_up_longpressed_holo_dark = 0x7f020094;
		public static final int np_numberpicker_up_normal_holo_dark = 0x7f020096;
		public static final int np_numberpicker_up_pressed_holo_dark = 0x7f020098;

	}

	public static final class id {
		public static final int np_increment = 0x7f050055;
		public static final int np_numberpicker_input = 0x7f050056;
		public static final int np_decrement = 0x7f050057;
	}

	public static final class integer {
		public static final int np_config_longAnimTime = 0x7f090002;
	}

	public static final class layout {
		public static final int number_picker = 0x7f03001b;
	}

	public static final class string {
		public static final int np_number_picker_increment_scroll_action = 0x7f0a0028;
		public static final int np_number_picker_increment_scroll_mode = 0x7f0a0027;
		public static final int np_number_picker_increment_button = 0x7f0a0029;
		public static final int np_number_picker_decrement_button = 0x7f0a002a;
	}

	public static final class style {
		public static final int NPSampleTheme = 0x7f0b0090;
		public static final int NPSampleTheme_Light = 0x7f0b0091;
		public static final int NPWidget = 0x7f0b0092;
		public static final int NPWidget_NumberPicker = 0x7f0b0093;
		public static final int NPWidget_Holo_NumberPicker = 0x7f0b0094;
		public static final int NPWidget_Holo_Light_NumberPicker = 0x7f0b0095;
		public static final int NPWidget_Holo_Light_EditText_NumberPickerInputText = 0x7f0b0096;
		public static final int NPWidget_Holo_Light_ImageButton_NumberPickerUpButton = 0x7f0b0097;
		public static final int NPWidget_Holo_Light_ImageButton_NumberPickerDownButton = 0x7f0b0098;
		public static final int NPWidget_Holo_EditText_NumberPickerInputText = 0x7f0b0099;
		public static final int NPWidget_Holo_EditText = 0x7f0b009a;
		public static final int NPWidget_EditText = 0x7f0b009b;
		public static final int NPWidget_Holo_ImageButton_NumberPickerUpButton = 0x7f0b009c;
		public static final int NPWidget_Holo_ImageButton_NumberPickerDownButton = 0x7f0b009d;
		public static final int NPWidget_Holo_ImageButton = 0x7f0b009e;
		public static final int NPWidget_ImageButton = 0x7f0b009f;
	}

	public static final class styleable {
		public static final int[] NumberPicker = { 0x010100c4, 0x010100e0,
				0x0101011f, 0x01010120, 0x0101013f, 0x01010140,
				R.attr.solidColor, R.attr.flingable, R.attr.selectionDivider,
				R.attr.selectionDividerHeight };
		public static final int NumberPicker_android_orientation = 0;
		public static final int NumberPicker_android_fadingEdgeLength = 1;
		public static final int NumberPicker_android_maxWidth = 2;
		public static final int NumberPicker_android_maxHeight = 3;
		public static final int NumberPicker_android_minWidth = 4;
		public static final int NumberPicker_android_minHeight = 5;
		public static final int NumberPicker_solidColor = 6;
		public static final int NumberPicker_flingable = 7;
		public static final int NumberPicker_selectionDivider = 8;
		public static final int NumberPicker_selectionDividerHeight = 9;
	}
}
