/*
 * Sends a vehicle's charging tariff settings. fillBody writes the token parameter and a
 * tariffSettings object built by a chain of private converters, each turning one model level into
 * JSON: settings to tariffs, tariff to definition, and definition to repeat schedule and zones,
 * with each zone holding an end time. A JSONException raised anywhere in that chain surfaces in
 * fillBody's catch and goes to handleBuildError. The headers ask for a service status reply and
 * declare a service body.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.tariff.EventTime;
import com.prireto.jaguar.app.models.tariff.RepeatSchedule;
import com.prireto.jaguar.app.models.tariff.Tariff;
import com.prireto.jaguar.app.models.tariff.TariffDefinition;
import com.prireto.jaguar.app.models.tariff.TariffSettings;
import com.prireto.jaguar.app.models.tariff.TariffZone;
import com.squareup.okhttp.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeProfileTransaction extends TokenBodyRequest {

  @Override protected String getPath() {
    return "vehicles/" + getVin() + "/chargeProfile";
  }


  @Override
  protected void fillBody (final JSONObject jsonBody)
  {
    try
    {
      // The token is put as-is; with org.json, putting null removes the key, so a missing token
      // means no token field at all.
      jsonBody.put( "token", getParameter2( Operation.Parameter.TOKEN ));
      //Tariff settings
      jsonBody.put( "tariffSettings", buildTariffSettingsJson());
    }
    catch( final JSONException e )
    {
      // Covers failures from the whole nested tariff build, since every converter rethrows
      // JSONException up to here.
      handleBuildError( e );
    }
  } // end of fillBody

  //####################################

  private JSONObject eventTimeToJson( final EventTime eventTime ) throws JSONException
  {
    // A time of day becomes a small object, e.g. 6:30 gives {"hour":6,"minute":30}.
    final JSONObject eventTimeJson = new JSONObject();
    eventTimeJson.put( "hour",   eventTime.getHour());
    eventTimeJson.put( "minute", eventTime.getMinute());

    return eventTimeJson;
  }

  //####################################

  private JSONObject zoneToJson( final TariffZone tariffZone ) throws JSONException
  {
    final JSONObject zoneJson = new JSONObject();
    zoneJson.put( "zoneName", tariffZone.getZoneName());
    zoneJson.put( "bandType", tariffZone.getBandType());
    // The end time is nested as its own hour/minute object rather than flattened into the zone.
    zoneJson.put( "endTime",  eventTimeToJson( tariffZone.getEndTime()));

    return zoneJson;
  }

  //####################################

  private JSONObject repeatScheduleToJson( final RepeatSchedule repeatSchedule ) throws JSONException
  {
    // All seven weekday flags are always written under lowercase day names, whether true or false.
    final JSONObject repeatScheduleJson = new JSONObject();
    repeatScheduleJson.put( "monday",    repeatSchedule.isMonday());
    repeatScheduleJson.put( "tuesday",   repeatSchedule.isTuesday());
    repeatScheduleJson.put( "wednesday", repeatSchedule.isWednesday());
    repeatScheduleJson.put( "thursday",  repeatSchedule.isThursday());
    repeatScheduleJson.put( "friday",    repeatSchedule.isFriday());
    repeatScheduleJson.put( "saturday",  repeatSchedule.isSaturday());
    repeatScheduleJson.put( "sunday",    repeatSchedule.isSunday());

    return repeatScheduleJson;
  }

  //####################################

  private JSONObject definitionToJson( final TariffDefinition tariffDefinition ) throws JSONException
  {
    final JSONObject definitionJson = new JSONObject();
    definitionJson.put( "enabled",        tariffDefinition.isEnabled());
    definitionJson.put( "repeatSchedule", repeatScheduleToJson( tariffDefinition.getRepeatSchedule()));

    // Zones keep the order of the definition's list; an empty list still produces an empty
    // tariffZone array.
    final JSONArray definitionZonesJson = new JSONArray();

    for( final TariffZone tariffZone : tariffDefinition.getTariffZone()) definitionZonesJson.put( zoneToJson( tariffZone ));

    definitionJson.put( "tariffZone", definitionZonesJson );

    return definitionJson;
  }

  //####################################

  private JSONObject tariffToJson( final Tariff tariff ) throws JSONException
  {
    final JSONObject tariffJson = new JSONObject();
    tariffJson.put( "tariffIndex", tariff.getTariffIndex());
    // The index is written beside the definition, so the receiver can tell which tariff slot this
    // definition fills.
    tariffJson.put( "tariffDefinition", definitionToJson( tariff.getTariffDefinition()));

    return tariffJson;
  }

  //####################################

  private JSONObject buildTariffSettingsJson() throws JSONException
  {
    final JSONObject tariffSettingsJson = new JSONObject();

    // The whole tariff model comes from one parameter, which validate does not require here.
    final TariffSettings tariffSettings = (TariffSettings)getParameter2( Operation.Parameter.CHARGE_PROFILE_VALUE );

    // With no settings parameter, the result is an empty object with no tariffs key.
    if( tariffSettings != null )
    {
      final JSONArray tariffsJson = new JSONArray();

      // Tariffs are appended in the order the settings list returns them.
      for( final Tariff tariff : tariffSettings.getTariffs()) tariffsJson.put( tariffToJson( tariff ));

      tariffSettingsJson.put( "tariffs", tariffsJson );
    }

    return tariffSettingsJson;
  }

  //####################################

  @Override protected void addHeaders( final Headers.Builder headers )
  {
    super.addHeaders( headers );

    // The reply is read as a service status, while the body is declared as a separate service
    // type.
    setHeader( headers, "Accept", "application/vnd.cyvovel.ngtp.if9.ServiceStatus-v5+json" );
    setHeader( headers, "Content-Type", "application/vnd.cyvovel.ngtp.if9.PhevService-v1+json" );
  }


} // end of class
