/*
 * Runs the contact-details settings screen, where the user views and edits greeting, name,
 * address, country and phone fields. A tap on any row goes through onSettingInteraction to
 * editField, which picks an editor by view id: a list dialog for greeting and country, a
 * PromptDialog for text fields, and a PhoneNumberDialog for the three phone fields. Submitted text
 * goes to validateField, which hands it to the matching presenter update method. If that method
 * accepts it, applyField shows it on the row; if not, showInvalidDialog reopens the editor with
 * the rejected text. The presenter pushes stored values back through the set methods, and a
 * StatusPresenter is registered with the EventBus only between onResume and onPause.
 */
package com.prireto.jaguar.app.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Countries;
import com.prireto.jaguar.app.presenters.ContactDetailsPresenter;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.views.contracts.TextFieldsView;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.dialog.PhoneNumberDialog;
import com.prireto.jaguar.widget.dialog.PromptDialog;
import com.prireto.jaguar.widget.view.SettingsItem;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.view.ViewModelListener;
import com.cyvovel.tf2.app.viewmodel.RemoteCommandState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

@ContentView(R.layout.activity_settings_contactdetails)
@ContextSingleton
public class ContactDetailsSettingsActivity extends SettingsActivity implements TextFieldsView, ViewModelListener {

	/**
	 * Injected presenter that both receives every edited value through its update methods and
	 * feeds stored values back through this view's set methods.
	 */
	@Inject ContactDetailsPresenter presenter;
	/**
	 * Cache filled by loadCountries on first use; the country adapter, its click listener and
	 * setCountry all read this same array, so list positions match array indexes.
	 */
	private Countries[] countries;

	@InjectView(R.id.settings_greeting) SettingsItem greetingItem; 
	@InjectView(R.id.settings_name) SettingsItem nameItem;
	@InjectView(R.id.settings_surname) SettingsItem surnameItem;
	@InjectView(R.id.settings_email) SettingsItem emailItem;
	@InjectView(R.id.settings_address_1) SettingsItem address1Item;
	@InjectView(R.id.settings_address_2) SettingsItem address2Item;
	@InjectView(R.id.settings_city) SettingsItem cityItem;
	@InjectView(R.id.settings_postcode) SettingsItem postcodeItem;
	@InjectView(R.id.settings_county) SettingsItem countyItem;
	@InjectView(R.id.settings_country) SettingsItem countryItem;
	@InjectView(R.id.settings_phone) SettingsItem phoneItem;
	@InjectView(R.id.settings_mobile) SettingsItem mobileItem;
	@InjectView(R.id.settings_alternative) SettingsItem alternativeItem;
	@InjectView(R.id.progressbar_overlay) View progressOverlay;
	@InjectView(R.id.header_save) Button saveButton;
	/**
	 * Created once in onCreate, so the same instance is registered in each onResume and
	 * unregistered in the matching onPause.
	 */
	private StatusPresenter lifecycleHandler;
	
	/**
	 * Phone hint given to every PhoneNumberDialog; it stays null until the presenter calls
	 * setPhoneHint.
	 */
	private String hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showCount(R.drawable.header_settings);
		setTitle(R.string.contact_details);
		setSaveVisible(true);
		presenter.trackScreenView();
		// Built after super.onCreate so that the activity and the injected preferences are ready
		// when the handler is constructed.
		this.lifecycleHandler = new StatusPresenter(this, this, preferences);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is registered in two places, its own register call and the default EventBus;
		// onPause undoes both before calling super.onPause.
		this.lifecycleHandler.register();
		EventBus.getDefault().register(this.lifecycleHandler);
	}

	@Override
	protected void onPause() {
		this.lifecycleHandler.unregister();
		EventBus.getDefault().unregister(this.lifecycleHandler);
		super.onPause();
	}

	@Override
	public void onSettingInteraction(final SettingsItem item, final SettingsItem.SettingInteraction action) {

		// The interaction type is ignored, so every kind of interaction opens the editor for the
		// tapped row; null means the row's current text is used as the starting value.
		editField(item.getId(), null);
	}

    /**
     * Shows a dialog for editing the field with the given id, and the given value
     * @param id - the ID of the field to edit
     * @param value - the value to prepopulate the field with
     */
	private void editField(final int id, String value) {
		
		// A null value means "use the row's current description"; a non-null value comes from
		// showInvalidDialog. For example, "abc" rejected for email gives editField(email, "abc"),
		// and the prompt reopens prefilled with "abc". Greeting and country ignore value, and
		// unknown ids do nothing.
		switch (id) {
		    case R.id.settings_greeting:
		        showGrettingDialog();
		        break;
    		case R.id.settings_name:
    		    value = value == null ? nameItem.getDescription() : value;
    			showTextDialog(id, value);
                break;
    		case R.id.settings_surname:
    		    value = value == null ? surnameItem.getDescription() : value;
                showTextDialog(id, value);
                break;
    		case R.id.settings_email:
    		    value = value == null ? emailItem.getDescription() : value;
                showTextDialog(id, value);
                break;
    		case R.id.settings_address_1:
    		    value = value == null ? address1Item.getDescription() : value;
                showTextDialog(id, value);
                break;
    		case R.id.settings_address_2:
    		    value = value == null ? address2Item.getDescription() : value;
                showTextDialog(id, value);
                break;
    		case R.id.settings_city:
    		    value = value == null ? cityItem.getDescription() : value;
                showTextDialog(id, value);
                break;
    		case R.id.settings_postcode:
    		    value = value == null ? postcodeItem.getDescription() : value;
                showTextDialog(id, value);
                break;
    		case R.id.settings_county:
    		    value = value == null ? countyItem.getDescription() : value;
                showTextDialog(id, value);
                break;
    		case R.id.settings_country:
                showCountryDialog();
                break;
    		// The three phone rows use the phone-number dialog instead of the generic text prompt.
    		case R.id.settings_phone:
    		    value = value == null ? phoneItem.getDescription() : value;
                showSingleLineDialog(id, value);
                break;
    		case R.id.settings_mobile:
    		    value = value == null ? mobileItem.getDescription() : value;
                showSingleLineDialog(id, value);
                break;
    		case R.id.settings_alternative:
    		    value = value == null ? alternativeItem.getDescription() : value;
                showSingleLineDialog(id, value);
                
                break;
            default:
                break;
		}
	}
	
	@Override
	public NavigationPresenter<?> getPresenter() {
		return this.presenter;
	}

    /**
     * Shows a text input dialog, allowing the user to enter a value for the field 
     * with the specified ID by replacing its existing value.
     * @param id - the field to edit
     * @param currentValue - the value to prepopulate the field with
     */
    private void showTextDialog(final int id, final String currentValue) {
        
        // Title, label and keyboard type are all looked up from the same field id, so a new field
        // needs a case in each of these three switches.
        int titleResId = animatePanel(id);
        int labelResId = getLabelRes(id);
        int inputType = getInputType(id);
        
        new PromptDialog(ContactDetailsSettingsActivity.this,
                                            titleResId, labelResId, currentValue, inputType) { 
            @Override
            public boolean onSubmit(final String result) {
                // Returns true whether or not the value was accepted; a rejection is handled by
                // opening a separate invalid-value dialog rather than through the return value.
                if (validateField(id, result)) {
                    applyField(id, result);
                } else {
                    showInvalidDialog(id, result);
                }
                return true;
            }
        }.show();
    }

    /**
     * Gets the title resource for the field with the given ID
     * @param id - the ID of the field
     * @return the id of the title string resource
     */
    private int animatePanel(final int id) {
        // Maps a field id to its title string. Greeting and any unknown id fall through to the
        // name title.
        int title;
        switch (id) {
            case R.id.settings_name:
                title = R.string.settings_name;
                break;
            case R.id.settings_surname:
                title = R.string.settings_surname;
                break;
            case R.id.settings_email:
                title = R.string.settings_email;
                break;
            case R.id.settings_address_1:
                title = R.string.street_address;
                break;
            case R.id.settings_address_2:
                title = R.string.street_address_2;
                break;
            case R.id.settings_city:
                title = R.string.city;
                break;
            case R.id.settings_postcode:
                title = R.string.post_code;
                break;
            case R.id.settings_county:
                title = R.string.county;
                break;
            case R.id.settings_country:
                title = R.string.country;
                break;
            case R.id.settings_phone:
                title = R.string.settings_phone;
                break;
            case R.id.settings_mobile:
                title = R.string.settings_mobile;
                break;
            case R.id.settings_alternative:
                title = R.string.settings_alternative;
                break;
            case R.id.settings_greeting:
            default:
                title = R.string.settings_name;
        }
        return title;
    }

    /**
     * Gets the label resource ID associated with the field with the given ID
     * @param fieldId - the ID of the field to get the resource for
     * @return the resource ID, or 0 if the field has no label
     */
    private int getLabelRes(int fieldId) {
        // Only name, surname, email and the three phone fields get a label; the address, city,
        // postcode and county fields get 0. The alternative field reuses its title string as its
        // label.
        int labelResId;
        switch (fieldId) {
            case R.id.settings_name:
                labelResId = R.string.settings_name_label;
                break;
            case R.id.settings_surname:
                labelResId = R.string.settings_surname_label;
                break;
            case R.id.settings_email:
                labelResId = R.string.settings_email_label;
                break;
            case R.id.settings_phone:
                labelResId = R.string.settings_phone_label;
                break;
            case R.id.settings_mobile:
                labelResId = R.string.settings_mobile_label;
                break;
            case R.id.settings_alternative:
                labelResId = R.string.settings_alternative;
                break;
            default:
                labelResId = 0;
                break;
        }
        return labelResId;
    }

    /**
     * Creates and shows a greeting dialog
     */
    private void showGrettingDialog() {
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        ArrayList<String> options = getGreetingOptions();
        // Final alias so the anonymous listener can capture the list; the which index points into
        // the same list that built the item array.
        final ArrayList<String> listoptions = options;
        builder.setTitle(R.string.settings_greeting).setItems(options.toArray(new CharSequence[options.size()]),
                                                              new DialogInterface.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(
                                                                          DialogInterface dialog,
                                                                          int which) {
                                                                      String selectedValue = listoptions.get(which);
                                                                      // The chosen greeting goes straight to the presenter
                                                                      // and onto the row, without the validateField and
                                                                      // applyField path used by the text fields.
                                                                      presenter.updateGreeting(selectedValue);
                                                                      greetingItem.setDescriptionAnimated(selectedValue, true);
                                                                      dialog.dismiss();
                                                                  }
                                                              });
        builder.show();
    }

    /**
     * Gets the distinct greeting options from the resources
     * @return a list of all possible greeting options
     */
    private ArrayList<String> getGreetingOptions() {
        // Passing the array through a LinkedHashSet drops duplicates and keeps first-seen order,
        // for example Mr, Mrs, Mr gives Mr, Mrs.
        ArrayList<String> listofGreetingValues = new ArrayList<String>(new LinkedHashSet<String>(Arrays.asList((getResources().getStringArray(R.array.settings_greetings_values)))));
		// Copies the de-duplicated values one by one into a new list, which is the list returned.
		Iterator<String> greetingIter = listofGreetingValues.iterator();
		ArrayList<String> options = new ArrayList<String>();
		while (greetingIter.hasNext()) 
		{
			options.add(greetingIter.next().toString());
		}
        return options;
    }

    /**
     * Shows the country selection dialog
     */
    private void showCountryDialog() {
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        
		// The adapter shows each Countries entry through its toString, so the list shows display
		// names.
		ArrayAdapter<Countries> adapter = new ArrayAdapter<Countries>(this, android.R.layout.simple_spinner_dropdown_item, loadCountries());
		
		builder.setTitle(R.string.country).setAdapter(adapter, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   	// Because loadCountries returns the cached array after its first call, which
	        	   	// indexes the same entries the adapter shows. The short code goes to the
	        	   	// presenter and the display name goes to the row.
	        	   	presenter.updateCountry(loadCountries()[which].getShortCode());
	        	   	countryItem.setDescriptionAnimated(loadCountries()[which].toString(), true);
					dialog.dismiss();
	           }
	    });
		builder.show();
    }

    /**
     * Shows a single line edit dialog using a phone number type editor
     * @param id - the ID of the field to be edited
     * @param value - the value to prepopulate the field with
     */
    private void showSingleLineDialog(final int id, final String value) {
        int titleResId = animatePanel(id);
        // The hint in effect when the dialog opens is used, so a later setPhoneHint only affects
        // dialogs opened after it.
        PhoneNumberDialog dialog = new PhoneNumberDialog(this, titleResId, value, hint) {
            @Override
            public void onPhoneNumberEntered(final String result) {
                // Uses the same validate, apply or show-invalid flow as the text prompt, but this
                // callback returns nothing.
                if (validateField(id, result)) {
                    applyField(id, result);
                } else {
                    showInvalidDialog(id, result);
                }
            }
        };
        dialog.show();
    }

    private void applyField(final int id, final String value) {
        // Finds the row through the settings container by id rather than through the injected
        // fields. It only changes what is shown, because validateField has already passed the
        // value to the presenter.
        final SettingsItem item = getSettingsContainer().getSettingsItem(id);
        item.setDescriptionAnimated(value, true);
    }
	
    /**
     * Gets the input type for the specified field
     * @param fieldId - the id of the field to get the input type for
     * @return the input type
     */
    private int getInputType(int fieldId)
    {
    	int inputType;
        
        switch (fieldId)
        {
        	// Email combines the text class with the email-address variation flag so the keyboard
        	// suits addresses.
        	case R.id.settings_email:     inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT; 
        								  break;
        	// The three phone fields share the phone input class.
        	case R.id.settings_phone:
        	case R.id.settings_mobile:    
        	case R.id.settings_alternative:
        								  inputType = InputType.TYPE_CLASS_PHONE; 
        								  break;
        	// Every other id, including the address fields, gets plain text input.
        	default:                      inputType = InputType.TYPE_CLASS_TEXT; 
        								  break;
        }
        
        return inputType;
    }
    
    /**
     * Shows an alert dialog informing the user their value would not be accepted.
     * After the dialog is closed the editor will be displayed again.
     * @param id - the ID of the field being reset
     * @param value - the original unparsed value the user entered
     */
    protected void showInvalidDialog(final int id, final String value) {
        // Tapping OK dismisses this alert and calls editField with the rejected value, so the
        // editor reopens prefilled. This repeats until a value is accepted. Because the alert is
        // cancelable, dismissing it with back skips the OK listener and does not reopen the
        // editor.
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setMessage(R.string.settings_contact_detail_invalid);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                editField(id, value);
            }
        });
        builder.show();
    }

    @Override
    public void clearFields() {
        // Shows a message that contact details are required; OK only dismisses it, and no field
        // value is changed here.
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setMessage(R.string.settings_contact_detail_required);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    
    /**
     * Validates the field represented by the given ID, to see if its value can be accepted by the presenter.
     * @param id - the ID of the field to validate
     * @param value - the proposed value for the field
     * @return true if the value can be accepted, otherwise false
     */
    private boolean validateField(final int id, final String value)
    {
    	// Each case calls the presenter update method for that field, and its boolean result is
    	// the verdict, so checking and storing happen in one call. Mobile maps to updateHomePhone
    	// and alternative to updateBusinessPhone. Any id without a case counts as valid.
    	boolean valid;
    	
    	switch (id)
    	{
    		case R.id.settings_greeting: valid = presenter.updateGreeting(value);
    									 break;
    		case R.id.settings_name :    valid = presenter.updateName(value);
   										 break;
    		case R.id.settings_surname:  valid = presenter.updateSurname(value);
										 break;
    		case R.id.settings_email:    valid = presenter.updateEmail(value);
	     								 break;
    		case R.id.settings_address_1:valid = presenter.updateAddress1(value);
	     								 break;
    		case R.id.settings_address_2:valid = presenter.updateAddress2(value);
	     								 break;
    		case R.id.settings_city:     valid = presenter.updateCity(value);
	     								 break;
    		case R.id.settings_postcode: valid = presenter.updatePostCode(value);
	     								 break;
    		case R.id.settings_county:   valid = presenter.updateCounty(value);
	     								 break;
    		case R.id.settings_country:  valid = presenter.updateCountry(value);
	     								 break;
    		case R.id.settings_phone:    valid = presenter.updatePhoneNumber(value);
	     								 break;
    		case R.id.settings_mobile:   valid = presenter.updateHomePhone(value);
	     								 break;
    		case R.id.settings_alternative:valid = presenter.updateBusinessPhone(value);
	     								 break;
    		default:                     valid = true;
    									 break;
    	}

    	return valid;
    }
    
	@Override
	public void hideProgress()
	{
		// Only asks the presenter to save.
		presenter.save();
	}

	@Override
	public void onReady() {
		// Logs a debug message and then closes the activity.
		Timber.d("Somehow ended up in account settings activity while in demo mode. Finishing");
		finish();
	}

	@Override
	public void setName(final String value) {
		nameItem.setDescriptionAnimated(value, true);
	}

	@Override
	public void setSurname(final String value) {
		surnameItem.setDescriptionAnimated(value, true);
	}

	@Override
	public void setEmail(final String value) {
		emailItem.setDescriptionAnimated(value, true);
	}

	@Override
	public void setPhone(final String value) {
		phoneItem.setDescriptionAnimated(value, true);
	}

	@Override
	public void setMobile(final String value) {
		mobileItem.setDescriptionAnimated(value, true);
	}

	@Override
	public void showFields() {
	    // Shows the progress overlay and disables saving; hideFields hides the overlay and enables
	    // saving again.
	    progressOverlay.setVisibility(View.VISIBLE);
	    saveButton.setEnabled(false);
	}

	@Override
	public void hideFields() {
	    progressOverlay.setVisibility(View.GONE);
	    saveButton.setEnabled(true);
	}
	
	@Override
	public void setGreeting(final String value) {
		greetingItem.setDescriptionAnimated(value, true);
	}

	@Override
	public void setAddress1(final String value) {
		address1Item.setDescriptionAnimated(value, true);
	}

	@Override
	public void setAddress2(final String value) {
		address2Item.setDescriptionAnimated(value, true);
	}

	@Override
	public void setCity(final String value) {
		cityItem.setDescriptionAnimated(value, true);
	}

	@Override
	public void setPostcode(final String value) {
		postcodeItem.setDescriptionAnimated(value, true);
	}

	@Override
	public void setCounty(final String value) {
		countyItem.setDescriptionAnimated(value, true);
	}

	@Override
	public void setCountry(final String value) {
	    // Show the country's display name when the value is a known short code
	    String updatedValue = value;
	    // Linear scan of the cached countries. If the value equals an entry's short code, the row
	    // shows that entry's display name; otherwise, including for null or an unknown code, the
	    // raw value is shown unchanged.
	    for (Countries country : loadCountries()) {
	        final String shortCode = country.getShortCode();
            if (shortCode != null && shortCode.equals(value)) {
	            updatedValue = country.toString();
	            break;
	        }
	    }
		countryItem.setDescriptionAnimated(updatedValue, true);
	}

	@Override
	public void setAlternative(final String value) {
		alternativeItem.setDescriptionAnimated(value, true);
	}
	
	@Override
	public void setPhoneHint(final String value) {
		// Only stored; it takes effect when the next phone dialog is built.
		this.hint = value;
	}
	
	private Countries[] loadCountries()
	{
		// Countries.getCountries runs once per activity instance, and later calls return the same
		// array, which keeps list indexes stable between the adapter and its listener.
		if(countries==null)
		{
			countries = Countries.getCountries(this, false);
		}
		return countries;
	}
	
	/**
	 * Turns all thirteen rows, the progress overlay and the save button on or off together.
	 */
	private void setFieldsEnabled(final boolean enable) {
		greetingItem.setEnabled(enable);
		nameItem.setEnabled(enable);
		surnameItem.setEnabled(enable);
		emailItem.setEnabled(enable);
		address1Item.setEnabled(enable);
		address2Item.setEnabled(enable);
		cityItem.setEnabled(enable);
		postcodeItem.setEnabled(enable);
		countyItem.setEnabled(enable);
		countryItem.setEnabled(enable);
		phoneItem.setEnabled(enable);
		mobileItem.setEnabled(enable);
		alternativeItem.setEnabled(enable);
		
		progressOverlay.setEnabled(enable);
		saveButton.setEnabled(enable);
		
	}
	@Override
	public void onSwitcherInteraction(RemoteCommandState value) {
		// Disables every field while the network is unavailable and enables them otherwise;
		// enabling also turns the save button back on, even if showFields had disabled it.
		if(!value.isNetworkAvailable())
		{
			setFieldsEnabled(false);
		}
		else
		{
			setFieldsEnabled(true);
		}
		
	}
}
