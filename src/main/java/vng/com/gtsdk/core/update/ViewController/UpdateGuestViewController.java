/*
 * Shows a form for the extra profile entries held in ExtManager.shared.extInfo, lets the user fill
 * them in, checks the values and posts them to the login server. The constructor sorts that shared
 * list by index and inflates one cell per entry. By the entry's type it wires a text box, a date
 * button or a country autocomplete, and edits are written straight back into the entry's value.
 * Because the list is the same object ExtManager holds, the sorting and edits change it there too.
 * OK shows the hub and runs submitData, which validates the entries, builds an ExtInfo through
 * initData and hands its JSON to sendDataToServer. A successful save or Cancel returns to the
 * protect guest form.
 */
package vng.com.gtsdk.core.update.ViewController;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.CryptionUtil;
import vng.com.gtsdk.core.helper.RegexInputFilter;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtInfo;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.ExtManager.InfoExtObject;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

public class UpdateGuestViewController extends ViewController implements View.OnClickListener
{
    public LoginListener listener;
    /**
     * Same list object as ExtManager.shared.extInfo, or a new empty list, sorted by index. A
     * cell's position in this list is what ties its views to its entry.
     */
    private ArrayList<InfoExtObject> fields;   // array save datasource

    public UpdateGuestViewController(int layoutID)
    {
        super(layoutID);
        final LinearLayout table = (LinearLayout) view.findViewById(R.id.table);

        //check diff null
        fields = ExtManager.shared.extInfo;
        // When extInfo is null no cells are built, and the form works on an empty list.
        if (fields == null) fields = new ArrayList<>();
        if (fields!=null) {

            // Sorts in place by ascending index, so entries with indexes 3, 1, 2 appear as 1, 2,
            // 3. Collections.sort is stable, so equal indexes keep their prior order.
            Collections.sort(fields, new Comparator<InfoExtObject>() {
                @Override
                public int compare(InfoExtObject o1, InfoExtObject o2) {
                    return o1.index < o2.index ? -1 : o1.index > o2.index ? 1 : 0;
                }
            });
            for (int index = 0; index < fields.size(); index++) {

                final View cell = Utils.createView(R.layout.gt_update_info_cell);
                cell.setTag(Integer.valueOf(index));

                final TextView lbl = (TextView) cell.findViewById(R.id.lblTitle);
                lbl.setText(fields.get(index).text);

                final TextView lbl1 = (TextView) cell.findViewById(R.id.lblRequired);
                if (fields.get(index).isRequired)
                    lbl1.setVisibility(View.VISIBLE);
                else
                    lbl1.setVisibility(View.GONE);

                final EditText et = (EditText) cell.findViewById(R.id.txtInput);
                // Position 0 gets id 1, position 1 gets id 2, and so on. The text watchers below
                // subtract 1 to get back to the entry.
                et.setId(index+1);

                // Matched in lowercase. Any type not listed here, such as "email", keeps the plain
                // text box with no extra filter or input type.
                switch (fields.get(index).type.toLowerCase()) {
                    case "phone":
                        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        // setImeOptions overwrites and does not combine, so the action goes in again.
                        et.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
                        et.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // Phone input is digits only, at most 24 characters.
                        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
                        break;
                    case "name":
                        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
                        break;
                    case "id":
                        // Letters in any script or ASCII digits only, at most 24 characters;
                        // checkCMND applies the same pattern again on submit.
                        et.setFilters(new InputFilter[]{new RegexInputFilter("^[0-9\\p{L}]+$"), new InputFilter.LengthFilter(24)});
                        break;
                    case "dob":
                    case "doi":
                        // Date entries hide the text box and show a button in its place.
                        RelativeLayout datepickerlayout = (RelativeLayout) cell.findViewById(R.id.button_userinfo);
                        RelativeLayout edittextlayout =(RelativeLayout)cell.findViewById(R.id.edittext_userinfo);
                        edittextlayout.setVisibility(View.GONE);
                        datepickerlayout.setVisibility(View.VISIBLE);
                        Button datepicker = (Button) datepickerlayout.findViewById(R.id.btnUserinfo);
                        // The date button takes the entry's index field as its id, not position+1.
                        // onClick matches on index, and onDateSet writes to the entry it matched.
                        datepicker.setId(fields.get(index).index);
                        // A stored value of "0" or empty means no date, so the button keeps its
                        // default text and the value is empty. A stored date in seconds becomes
                        // the shown text, as a picked date would.
                        if (!TextUtils.isEmpty(fields.get(index).value) && !fields.get(index).value.equalsIgnoreCase("0")) {
                            // The stored number goes through Utils.getDate and the resulting text
                            // replaces the entry's value. submitData later parses that text with
                            // the dd/MM/yyyy pattern.
                            datepicker.setText(Utils.getDate(Long.parseLong(fields.get(index).value)));
                            fields.get(index).value = datepicker.getText().toString();
                        } else fields.get(index).value = "";
                        // Clicks go to this class's onClick, which finds the entry by the button's
                        // id and opens a date picker.
                        datepicker.setOnClickListener(this);
                        break;
                    case "address":
                    case "poi":
                        // Address and place entries hide the plain box and use an autocomplete
                        // that suggests names from the countries_array resource.
                        RelativeLayout autocomplete_layout = (RelativeLayout)cell.findViewById(R.id.autocomplete_userinfo);
                        RelativeLayout edittextlayout1 =(RelativeLayout)cell.findViewById(R.id.edittext_userinfo);
                        edittextlayout1.setVisibility(View.GONE);
                        autocomplete_layout.setVisibility(View.VISIBLE);
                        AutoCompleteTextView autocomplete_country = (AutoCompleteTextView)autocomplete_layout.findViewById(R.id.autocomplete_country);
                        autocomplete_country.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        autocomplete_country.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_FULLSCREEN);
                        // Letters, digits, space and . / , - only, at most 256 characters;
                        // checkAddress repeats the same pattern on submit.
                        autocomplete_country.setFilters(new InputFilter[]{new RegexInputFilter("^[0-9\\p{L} ./,-]+$"), new InputFilter.LengthFilter(256)});
                        autocomplete_country.setText(fields.get(index).value);
                        String [] countriesArray = Utils.getActivity().getResources().getStringArray(R.array.countries_array);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Utils.getActivity(), R.layout.gt_text_custom_view, countriesArray);
                        autocomplete_country.setAdapter(adapter);
                        autocomplete_country.setOnClickListener(this);
                        autocomplete_country.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (s.toString().equals("")) {
                                } else {
                                }
                            }

                            @SuppressLint("ResourceType")
                            @Override
                            public void afterTextChanged(Editable s) {
                                // Uses the id of the cell's hidden EditText, which is position+1,
                                // so the autocomplete text lands in this cell's entry, trimmed.
                                fields.get(et.getId()-1).value = s.toString().trim();
                            }
                        });
                        break;
                    default:
                        break;
                }
                // Each cell's EditText gets this watcher, so the entry value follows whatever is
                // typed.
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @SuppressLint("ResourceType")
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Stores the trimmed text, so "  Ann " is kept as "Ann". Later checks
                        // therefore see values without outer spaces.
                        fields.get(et.getId()-1).value= s.toString().trim();
                    }
                });
                table.addView(cell);
            }
        }
        final Button btnOK = (Button)view.findViewById(R.id.btnOK);
        btnOK.setText(R.string.button_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hub is shown before validation starts; each failing check in submitData
                // hides it again before returning.
                GTSDK.shared.showHub();
                submitData();
            }
        });
        final Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
        btnCancel.setText(R.string.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes back to the protect form with true, the same call made after a
                // successful save.
                GTLoginManager.showProtectGuestForm(true);
            }
        });
       int mmHeight=0;
        Display display = Utils.getActivity().getWindowManager().getDefaultDisplay();//get size screen
        DisplayMetrics d = new DisplayMetrics();
        display.getMetrics(d);
        // Scroll area height follows the density bucket: medium 80 dp, low 40 dp, high 160 dp, and
        // any other bucket 220 dp. For example, density 2.0 falls to the default and gives 440 px.
        switch (d.densityDpi){
            case DisplayMetrics.DENSITY_MEDIUM: mmHeight = (int) (80.0F*d.density); break;
            case DisplayMetrics.DENSITY_LOW: mmHeight = (int) (40.0F*d.density); break;
            case DisplayMetrics.DENSITY_HIGH: mmHeight = (int) (160.0F*d.density); break;
            default: mmHeight = (int) (220.0F*d.density);
        }

        //set layout param for view and scroll view
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,mmHeight);
        // The scroll view sits below the header, and both it and the main layout get this same
        // fixed height.
        mParams.addRule(RelativeLayout.BELOW,R.id.header);
        ScrollView mScrollView =(ScrollView)view.findViewById(R.id.scrollview_content);
        mScrollView.setLayoutParams(mParams);
        RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,mmHeight));
    }

    @Override
    protected void setupLocalizable() {
        TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.screen_update_info);
    }
    /**
     * Checks the entries in sorted order and stops at the first failing one with an alert, so one
     * problem is reported per tap. For each entry it checks, in turn: required not empty, email
     * format, id pattern and length, phone length, name characters, address and place characters,
     * then the dob or doi date parse and the date order.
     */
    private void submitData() {
        String textOfDob = "";
        String textOfDoi = "";
        // dob and doi stay 0 until their entries are parsed, and 0 is also the value posted when a
        // date is absent.
        long doi = 0;
        long dob = 0;
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).isRequired) {
                if (TextUtils.isEmpty(fields.get(i).value)) {
                    String mgs = Utils.getString(R.string.mess_updateinfo_emptyvalue, fields.get(i).text.trim());
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                    return;
                }
            }
            if (!TextUtils.isEmpty(fields.get(i).value)) {
                if (fields.get(i).type.equalsIgnoreCase("email")) {
                    // Utils.checkEmail gives back a message to show, or null when the address
                    // passes.
                    String mess = Utils.checkEmail(fields.get(i).value);
                    if (mess != null) {
                        Utils.showAlert(mess);
                        GTSDK.shared.hideHud();
                        return;
                    }
                }
            }
            // Only non-empty id values are checked, so an empty optional id passes.
            if (fields.get(i).type.equalsIgnoreCase("id") && !TextUtils.isEmpty(fields.get(i).value.trim())) {
                if (!checkCMND(fields.get(i).value.trim())) {
                    String mgs = Utils.getString(R.string.mess_updateinfo_invalidtextcharacter, fields.get(i).text.trim());
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                    return;
                }
            }
            if (fields.get(i).type.equalsIgnoreCase("id") && !TextUtils.isEmpty(fields.get(i).value.trim())) {
                // An id needs at least 7 characters: "123456" fails and "1234567" passes.
                if (fields.get(i).value.length() < 7) {
                    String mgs = Utils.getString(R.string.mess_updateinfo_invalidvalue_7, fields.get(i).text.trim());
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                    return;
                }
            }
            if (fields.get(i).type.equalsIgnoreCase("phone") && !TextUtils.isEmpty(fields.get(i).value.trim())) {
                // A phone number needs at least 8 characters: "1234567" fails and "12345678"
                // passes.
                if (fields.get(i).value.length() < 8) {
                    String mgs = Utils.getString(R.string.mess_updateinfo_invalidvalue_8, fields.get(i).text.trim());
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                    return;
                }
            }
            // Names may hold only letters and spaces, so "Ann2" or "Ann-Marie" is rejected.
            if (fields.get(i).type.equalsIgnoreCase("name") && !TextUtils.isEmpty(fields.get(i).value.trim())) {
                if (!checkName(fields.get(i).value.trim())) {
                    String mgs = Utils.getString(R.string.mess_updateinfo_invalidspecialtext, fields.get(i).text.trim());
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                    return;
                }
            }
            if (fields.get(i).type.trim().equalsIgnoreCase("address") && !TextUtils.isEmpty(fields.get(i).value.trim())) {
                if (!checkAddress(fields.get(i).value.trim())) {
                    String mgs = Utils.getString(R.string.mess_updateinfo_invalidtextcharacter, fields.get(i).text.trim());
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                    return;
                }
            }
            if (fields.get(i).type.trim().equalsIgnoreCase("poi") && !TextUtils.isEmpty(fields.get(i).value.trim())) {
                if (!checkAddress(fields.get(i).value.trim())) {
                    String mgs = Utils.getString(R.string.mess_updateinfo_invalidtextcharacter, fields.get(i).text.trim());
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                    return;
                }
            }
            if (fields.get(i).type.equalsIgnoreCase("dob") && !TextUtils.isEmpty(fields.get(i).value)) {
                textOfDob = fields.get(i).text;
                // A filled dob or doi entry must contain "/" after its first character. An empty
                // one is left out; a required one was rejected above.
                if (!isDateValue(fields.get(i).value)) {
                    String mgs = Utils.getString(R.string.mess_updateinfo_emptyvalue, fields.get(i).text.trim());
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                    return;
                }
                if (!textOfDob.equalsIgnoreCase("0")) {
                    // "15/03/1990" parses to local midnight of that day. Dividing getTime by 1000
                    // turns the milliseconds into seconds since the epoch.
                    DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = null;
                    try {
                        date = formatter.parse(fields.get(i).value);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dob = date.getTime() / 1000;
                } else dob = 0L;
            } else if (fields.get(i).type.equalsIgnoreCase("doi") && !TextUtils.isEmpty(fields.get(i).value)) {
                textOfDoi = fields.get(i).text;
                if (!isDateValue(fields.get(i).value)) {
                    String mgs = Utils.getString(R.string.mess_updateinfo_emptyvalue, fields.get(i).text.trim());
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();// hide loading
                    return;
                }
                if (!fields.get(i).value.equalsIgnoreCase("0")) {
                    DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = null;
                    try {
                        date = formatter.parse(fields.get(i).value);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    doi = date.getTime() / 1000;
                } else doi = 0;
            }
            // Runs after every entry using the dates parsed so far. It alerts only once both are
            // non-zero and the birth date is not before the issue date, for example dob 01/01/2000
            // with doi 01/01/1999, or the same day.
            if (dob >= doi) {
                if (dob != 0 && doi != 0) {
                    // The message is filled with the doi label first, then the dob label.
                    String mgs = Utils.getString(R.string.mess_updateinfo_comparevalue, textOfDoi, textOfDob);
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();// hide loading
                    return;
                }
            }
        }
        // Reached only after every entry has passed.
        ExtInfo extInfo = initData(dob,doi);
        String extInfoStr = extInfo.jsonStr();
        sendDataToServer(extInfoStr);
    }
    /**
     * Copies each entry's value into the ExtInfo field its type names, with dob and doi taken from
     * the parsed seconds rather than the text. Types not listed are left out. If two entries share
     * a type, the later one in sorted order wins.
     */
    private ExtInfo initData(long dob, long doi) {
        ExtInfo extInfo = new ExtInfo();
        for (int i=0; i<fields.size(); i++) {
            if (fields.get(i).type.equalsIgnoreCase("name"))extInfo.name   = fields.get(i).value;
            if (fields.get(i).type.equalsIgnoreCase("phone"))extInfo.phone = fields.get(i).value;
            if (fields.get(i).type.equalsIgnoreCase("id"))extInfo.ppID     = fields.get(i).value;
            if (fields.get(i).type.equalsIgnoreCase("email"))extInfo.email = fields.get(i).value;
            if (fields.get(i).type.equalsIgnoreCase("dob"))extInfo.dateOfBirth = dob;
            if (fields.get(i).type.equalsIgnoreCase("doi"))extInfo.ppDateOfIssue = doi;
            if (fields.get(i).type.equalsIgnoreCase("address")) extInfo.address = fields.get(i).value;
            if (fields.get(i).type.equalsIgnoreCase("poi")) extInfo.ppPlaceOfIssue = fields.get(i).value;
        }
        return  extInfo;
    }
    /**
     * Passes the JSON through CryptionUtil.encrypt with a fixed key string. If that throws, the
     * stack trace is printed and the request still goes out, with an empty extInfo.
     */
    private void sendDataToServer(String extInfo){

        //declare params
        String encryptext = "", timeStamp, userID= "", sessionID= "";
        try {
            encryptext = CryptionUtil.encrypt("REPLACE_WITH_KEY",extInfo);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        timeStamp = Utils.getTimeStamp();
        // userID and sessionID stay "" when there is no current user or its fields are empty.
        if(GTSDK.currentUserInfo() != null){
            if(!TextUtils.isEmpty(GTSDK.currentUserInfo().userId))
                userID = GTSDK.currentUserInfo().userId;
            if(!TextUtils.isEmpty(GTSDK.currentUserInfo().sessionId))
                sessionID = GTSDK.currentUserInfo().sessionId;
        }
        //params
        HashMap<String, String> params = new HashMap<>();
        params.put("gameID", GTSDK.shared.gameInfo.gameID);
        params.put("userID", userID);
        params.put("sessionID", sessionID);
        params.put("extInfo", encryptext);
        params.put("timestamp", timeStamp);
        // sig takes the other five parameter values, in this order, as its input.
        params.put("sig", nH.lookupStrings(new String[]{GTSDK.shared.gameInfo.gameID, userID, sessionID, encryptext, timeStamp}));
        String sessionURL = Utils.getUserURL() + "/api/login/updateExtInfo";

        //request
        Request.post(sessionURL, params, new RequestListener() {
            @Override
            public void success(JSONObject response) {
                try {
                    final int returnCode = response.getInt("returnCode");
                    // returnCode 1 counts as success and returns to the protect form. Any other
                    // code shows a generic input error and leaves this form open for correction.
                    if (returnCode == 1)
                        GTLoginManager.showProtectGuestForm(true);
                    else {
                        String mgs = Utils.getString(R.string.mess_error_input);
                        Utils.showAlert(mgs);
                    }
                    GTSDK.shared.hideHud();//hide loading
                } catch (JSONException e) {
                    e.printStackTrace();
                    String mgs = Utils.getString(R.string.mess_error_connection);
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();//hide loading
                }
            }
            @Override
            public void fail(Error error) {
                String mgs = Utils.getString(R.string.mess_error_connection);
                Utils.showAlert(mgs);
                GTSDK.shared.hideHud();//hide loading
            }
        });
    }
    /**
     * True only when "/" appears after the first character: "15/03/1990" passes, while "/03" and
     * "15031990" fail. Only the shape is checked here; submitData does the real parse.
     */
    private boolean isDateValue(String value)
    {
        if (value.indexOf("/")<=0) return false;
        return true;
    }
    /**
     * @param value
     * @return kiểm tra chuỗi có format định dạng trước hay không
     */
    private boolean checkCMND(String value) {
        // \p{L} accepts a letter from any script, and [0-9] accepts ASCII digits: "AB123" passes,
        // while "AB-123" or any space fails.
        Pattern pattern = Pattern.compile("^[0-9\\p{L}]+$");
        return pattern.matcher(value).matches();
    }
    /**
     * @param value
     * @return kiểm tra chuỗi có format định dạng trước hay không
     */
    private boolean checkName(String value) {
        // "Anna Maria" passes, while "Anna-Maria" or "Anna2" fails.
        Pattern pattern = Pattern.compile("^[\\p{L} ]+$");
        return pattern.matcher(value).matches();    }
    /**
     * @param value
     * @return kiểm tra chuỗi có format định dạng trước hay không
     */
    private boolean checkAddress(String value) {
        // "12/3 Main St." passes, while "#12" fails because # is not in the set.
        Pattern pattern = Pattern.compile("^[0-9\\p{L} ./,-]+$");
        return pattern.matcher(value).matches();
    }
    @Override
    public void onClick(final View v) {
        v.setFocusable(true);
        switch (v.getId()){
            case 0:

                break;
            default:
                for (int i=0; i<fields.size();i++) {
                    if (v.getId() == fields.get(i).index) {
                        final InfoExtObject entry = fields.get(i);
                        if (fields.get(i).type.equalsIgnoreCase("long") || fields.get(i).type.equalsIgnoreCase("doi") || fields.get(i).type.equalsIgnoreCase("dob")) {

                            // The picker opens on today's date, not on the value already stored.
                            final Calendar newCalendar = Calendar.getInstance();
                            DatePickerDialog datepicker = new DatePickerDialog(Utils.getActivity(), new DatePickerDialog.OnDateSetListener() {

                                @SuppressLint("ResourceType")
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    Calendar newDate = Calendar.getInstance();
                                    newDate.set(year, monthOfYear, dayOfMonth);
                                    // Looking v up by its own id returns v itself, the clicked
                                    // date button.
                                    final Button dateButton = (Button) v.findViewById(v.getId());
                                    // Locale.US keeps ASCII digits so submitData's dd/MM/yyyy
                                    // parse reads the text. monthOfYear is 0-based, so year 1990,
                                    // month 2, day 5 gives "05/03/1990".
                                    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                                    dateButton.setText(dateFormatter.format(newDate.getTime()));
                                    entry.value = dateButton.getText().toString();
                                }
                            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                            datepicker.setTitle(fields.get(i).text);
                            // The latest date that can be picked is now minus one day, so today
                            // and any later day cannot be chosen.
                            datepicker.getDatePicker().setMaxDate(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
                            datepicker.show();
                        }
                    }
                }
            break;
        }
    }
}
