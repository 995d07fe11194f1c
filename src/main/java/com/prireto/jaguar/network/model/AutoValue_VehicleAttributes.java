/*
 * Holds a vehicle's attributes and converts them to and from JSON with Gson. The outer class's
 * constructor forwards every value to its superclass, which supplies the accessors that write()
 * calls. GsonTypeAdapter fetches one adapter per property from a Gson instance when it is built.
 * After that, write() emits a JSON object field by field, and read() gathers fields from a JSON
 * object into locals before building a new instance through that constructor. Some properties are
 * written only when non-null, and read() skips JSON nulls and unknown keys, so absent values come
 * back as null or 0.
 */
package com.prireto.jaguar.network.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.prireto.jaguar.network.retrofit.TelematicsDevice;

import java.io.IOException;
import java.util.List;

/**
 * Package-private final subtype of VehicleAttributes; read() creates its results as this type and
 * hands them back as VehicleAttributes.
 */
final class AutoValue_VehicleAttributes extends $AutoValue_VehicleAttributes {

  /**
   * Takes the 33 values in a fixed order and passes them unchanged, in the same order, to the
   * superclass constructor. read() calls this with positional arguments in that order, so adding,
   * removing or reordering a property needs matching changes here, in read() and in the
   * superclass. grossWeight, modelYear and numberOfDoors are primitive ints and cannot be null.
   */
  AutoValue_VehicleAttributes(
      String engineCode,
      String seatsQuantity,
      String exteriorColorName,
      String exteriorCode,
      String interiorColorName,
      String interiorCode,
      String tyreDimensionCode,
      String tyreInflationPressureLightCode,
      String tyreInflationPressureHeavyCode,
      String fuelType,
      String fuelTankVolume,
      int grossWeight,
      int modelYear,
      String constructionDate,
      String deliveryDate,
      int numberOfDoors,
      String country,
      String registrationNumber,
      String carLocatorMapDistance,
      String vehicleBrand,
      String vehicleType,
      String vehicleTypeCode,
      String bodyType,
      String gearboxCode,
      List<AvailableService> availableServices,
      String timeFullyAccessible,
      String timePartiallyAccessible,
      String subscriptionType,
      String nickname,
      TelematicsDevice telematicsDevice,
      String deviceState,
      String roofType,
      String market) {
    super(engineCode, seatsQuantity, exteriorColorName, exteriorCode, interiorColorName,
        interiorCode, tyreDimensionCode, tyreInflationPressureLightCode,
        tyreInflationPressureHeavyCode, fuelType, fuelTankVolume, grossWeight, modelYear,
        constructionDate, deliveryDate, numberOfDoors, country, registrationNumber,
        carLocatorMapDistance, vehicleBrand, vehicleType, vehicleTypeCode, bodyType, gearboxCode,
        availableServices, timeFullyAccessible, timePartiallyAccessible, subscriptionType, nickname,
        telematicsDevice, deviceState, roofType, market);
  }

  /**
   * Maps VehicleAttributes to a JSON object whose keys are the property names. Its only state is
   * the delegates fetched in its constructor, so one instance can be reused for repeated reads and
   * writes.
   */
  public static final class GsonTypeAdapter extends TypeAdapter<VehicleAttributes> {
    /**
     * One delegate per property, chosen by the property's declared type. The three int properties
     * use the boxed Integer adapter, so their values are boxed on write and unboxed on read.
     */
    private final TypeAdapter<String> engineCodeAdapter;
    private final TypeAdapter<String> seatsQuantityAdapter;
    private final TypeAdapter<String> exteriorColorNameAdapter;
    private final TypeAdapter<String> exteriorCodeAdapter;
    private final TypeAdapter<String> interiorColorNameAdapter;
    private final TypeAdapter<String> interiorCodeAdapter;
    private final TypeAdapter<String> tyreDimensionCodeAdapter;
    private final TypeAdapter<String> tyreInflationPressureLightCodeAdapter;
    private final TypeAdapter<String> tyreInflationPressureHeavyCodeAdapter;
    private final TypeAdapter<String> fuelTypeAdapter;
    private final TypeAdapter<String> fuelTankVolumeAdapter;
    private final TypeAdapter<Integer> grossWeightAdapter;
    private final TypeAdapter<Integer> modelYearAdapter;
    private final TypeAdapter<String> constructionDateAdapter;
    private final TypeAdapter<String> deliveryDateAdapter;
    private final TypeAdapter<Integer> numberOfDoorsAdapter;
    private final TypeAdapter<String> countryAdapter;
    private final TypeAdapter<String> registrationNumberAdapter;
    private final TypeAdapter<String> carLocatorMapDistanceAdapter;
    private final TypeAdapter<String> vehicleBrandAdapter;
    private final TypeAdapter<String> vehicleTypeAdapter;
    private final TypeAdapter<String> vehicleTypeCodeAdapter;
    private final TypeAdapter<String> bodyTypeAdapter;
    private final TypeAdapter<String> gearboxCodeAdapter;
    private final TypeAdapter<List<AvailableService>> availableServicesAdapter;
    private final TypeAdapter<String> timeFullyAccessibleAdapter;
    private final TypeAdapter<String> timePartiallyAccessibleAdapter;
    private final TypeAdapter<String> subscriptionTypeAdapter;
    private final TypeAdapter<String> nicknameAdapter;
    private final TypeAdapter<TelematicsDevice> telematicsDeviceAdapter;
    private final TypeAdapter<String> deviceStateAdapter;
    private final TypeAdapter<String> roofTypeAdapter;
    private final TypeAdapter<String> marketAdapter;

    /**
     * Resolves each delegate once here rather than on every call. The Gson instance passed in
     * decides which adapter each type gets, including whatever it provides for TelematicsDevice
     * and for AvailableService elements.
     */
    public GsonTypeAdapter(Gson gson) {
      this.engineCodeAdapter = gson.getAdapter(String.class);
      this.seatsQuantityAdapter = gson.getAdapter(String.class);
      this.exteriorColorNameAdapter = gson.getAdapter(String.class);
      this.exteriorCodeAdapter = gson.getAdapter(String.class);
      this.interiorColorNameAdapter = gson.getAdapter(String.class);
      this.interiorCodeAdapter = gson.getAdapter(String.class);
      this.tyreDimensionCodeAdapter = gson.getAdapter(String.class);
      this.tyreInflationPressureLightCodeAdapter = gson.getAdapter(String.class);
      this.tyreInflationPressureHeavyCodeAdapter = gson.getAdapter(String.class);
      this.fuelTypeAdapter = gson.getAdapter(String.class);
      this.fuelTankVolumeAdapter = gson.getAdapter(String.class);
      this.grossWeightAdapter = gson.getAdapter(Integer.class);
      this.modelYearAdapter = gson.getAdapter(Integer.class);
      this.constructionDateAdapter = gson.getAdapter(String.class);
      this.deliveryDateAdapter = gson.getAdapter(String.class);
      this.numberOfDoorsAdapter = gson.getAdapter(Integer.class);
      this.countryAdapter = gson.getAdapter(String.class);
      this.registrationNumberAdapter = gson.getAdapter(String.class);
      this.carLocatorMapDistanceAdapter = gson.getAdapter(String.class);
      this.vehicleBrandAdapter = gson.getAdapter(String.class);
      this.vehicleTypeAdapter = gson.getAdapter(String.class);
      this.vehicleTypeCodeAdapter = gson.getAdapter(String.class);
      this.bodyTypeAdapter = gson.getAdapter(String.class);
      this.gearboxCodeAdapter = gson.getAdapter(String.class);
      // The anonymous TypeToken subclass keeps the generic element type, which List.class could
      // not carry, so Gson can choose an adapter for List<AvailableService> rather than a raw
      // list.
      this.availableServicesAdapter =
          gson.getAdapter(new TypeToken<List<AvailableService>>() {});
      this.timeFullyAccessibleAdapter = gson.getAdapter(String.class);
      this.timePartiallyAccessibleAdapter = gson.getAdapter(String.class);
      this.subscriptionTypeAdapter = gson.getAdapter(String.class);
      this.nicknameAdapter = gson.getAdapter(String.class);
      this.telematicsDeviceAdapter = gson.getAdapter(TelematicsDevice.class);
      this.deviceStateAdapter = gson.getAdapter(String.class);
      this.roofTypeAdapter = gson.getAdapter(String.class);
      this.marketAdapter = gson.getAdapter(String.class);
    }

    /**
     * Writes the keys in the fixed order below. A property behind a null check is left out of the
     * object entirely when it is null. The other properties always have their name written and
     * their value passed to the delegate, even when it is null, so what appears for a null there
     * depends on the delegate and the writer's null setting.
     */
    @Override
    public void write(JsonWriter out, VehicleAttributes object) throws IOException {
      out.beginObject();
      out.name("engineCode");
      engineCodeAdapter.write(out, object.engineCode());
      // Example: a vehicle whose seatsQuantity is null produces no "seatsQuantity" key. read()
      // then leaves that local at null, so the value survives a round trip unchanged.
      if (object.seatsQuantity() != null) {
        out.name("seatsQuantity");
        seatsQuantityAdapter.write(out, object.seatsQuantity());
      }
      out.name("exteriorColorName");
      exteriorColorNameAdapter.write(out, object.exteriorColorName());
      out.name("exteriorCode");
      exteriorCodeAdapter.write(out, object.exteriorCode());
      if (object.interiorColorName() != null) {
        out.name("interiorColorName");
        interiorColorNameAdapter.write(out, object.interiorColorName());
      }
      if (object.interiorCode() != null) {
        out.name("interiorCode");
        interiorCodeAdapter.write(out, object.interiorCode());
      }
      if (object.tyreDimensionCode() != null) {
        out.name("tyreDimensionCode");
        tyreDimensionCodeAdapter.write(out, object.tyreDimensionCode());
      }
      if (object.tyreInflationPressureLightCode() != null) {
        out.name("tyreInflationPressureLightCode");
        tyreInflationPressureLightCodeAdapter.write(out, object.tyreInflationPressureLightCode());
      }
      if (object.tyreInflationPressureHeavyCode() != null) {
        out.name("tyreInflationPressureHeavyCode");
        tyreInflationPressureHeavyCodeAdapter.write(out, object.tyreInflationPressureHeavyCode());
      }
      out.name("fuelType");
      fuelTypeAdapter.write(out, object.fuelType());
      if (object.fuelTankVolume() != null) {
        out.name("fuelTankVolume");
        fuelTankVolumeAdapter.write(out, object.fuelTankVolume());
      }
      out.name("grossWeight");
      // grossWeight() is boxed to Integer for the delegate. An int is never null, so this key is
      // always present, and a weight of 0 is written as 0.
      grossWeightAdapter.write(out, object.grossWeight());
      out.name("modelYear");
      modelYearAdapter.write(out, object.modelYear());
      if (object.constructionDate() != null) {
        out.name("constructionDate");
        constructionDateAdapter.write(out, object.constructionDate());
      }
      if (object.deliveryDate() != null) {
        out.name("deliveryDate");
        deliveryDateAdapter.write(out, object.deliveryDate());
      }
      out.name("numberOfDoors");
      numberOfDoorsAdapter.write(out, object.numberOfDoors());
      out.name("country");
      countryAdapter.write(out, object.country());
      out.name("registrationNumber");
      registrationNumberAdapter.write(out, object.registrationNumber());
      if (object.carLocatorMapDistance() != null) {
        out.name("carLocatorMapDistance");
        carLocatorMapDistanceAdapter.write(out, object.carLocatorMapDistance());
      }
      out.name("vehicleBrand");
      vehicleBrandAdapter.write(out, object.vehicleBrand());
      out.name("vehicleType");
      vehicleTypeAdapter.write(out, object.vehicleType());
      out.name("vehicleTypeCode");
      vehicleTypeCodeAdapter.write(out, object.vehicleTypeCode());
      out.name("bodyType");
      bodyTypeAdapter.write(out, object.bodyType());
      out.name("gearboxCode");
      gearboxCodeAdapter.write(out, object.gearboxCode());
      // availableServices has no null check, so the list goes to the list delegate as it is. Each
      // element is written by whichever adapter Gson chose for AvailableService.
      out.name("availableServices");
      availableServicesAdapter.write(out, object.availableServices());
      if (object.timeFullyAccessible() != null) {
        out.name("timeFullyAccessible");
        timeFullyAccessibleAdapter.write(out, object.timeFullyAccessible());
      }
      if (object.timePartiallyAccessible() != null) {
        out.name("timePartiallyAccessible");
        timePartiallyAccessibleAdapter.write(out, object.timePartiallyAccessible());
      }
      if (object.subscriptionType() != null) {
        out.name("subscriptionType");
        subscriptionTypeAdapter.write(out, object.subscriptionType());
      }
      // nickname, telematicsDevice and deviceState are also written without a null guard, unlike
      // the optional properties around them.
      out.name("nickname");
      nicknameAdapter.write(out, object.nickname());
      out.name("telematicsDevice");
      telematicsDeviceAdapter.write(out, object.telematicsDevice());
      out.name("deviceState");
      deviceStateAdapter.write(out, object.deviceState());
      if (object.roofType() != null) {
        out.name("roofType");
        roofTypeAdapter.write(out, object.roofType());
      }
      if (object.market() != null) {
        out.name("market");
        marketAdapter.write(out, object.market());
      }
      out.endObject();
    }

    /**
     * Reads one JSON object and fills one local per property, then builds an instance. Each key is
     * matched by name in the switch, so keys may arrive in any order, not only the order write()
     * uses.
     */
    @Override
    public VehicleAttributes read(JsonReader in) throws IOException {
      // The next token must open an object. A JSON null, array or primitive here makes beginObject
      // throw IllegalStateException instead of returning null.
      in.beginObject();
      String engineCode = null;
      String seatsQuantity = null;
      String exteriorColorName = null;
      String exteriorCode = null;
      String interiorColorName = null;
      String interiorCode = null;
      String tyreDimensionCode = null;
      String tyreInflationPressureLightCode = null;
      String tyreInflationPressureHeavyCode = null;
      String fuelType = null;
      String fuelTankVolume = null;
      // The int properties start at 0, so a missing or null key yields 0, which a caller cannot
      // tell apart from a real 0. For example, {"modelYear": null} decodes with modelYear 0.
      int grossWeight = 0;
      int modelYear = 0;
      String constructionDate = null;
      String deliveryDate = null;
      int numberOfDoors = 0;
      String country = null;
      String registrationNumber = null;
      String carLocatorMapDistance = null;
      String vehicleBrand = null;
      String vehicleType = null;
      String vehicleTypeCode = null;
      String bodyType = null;
      String gearboxCode = null;
      List<AvailableService> availableServices = null;
      String timeFullyAccessible = null;
      String timePartiallyAccessible = null;
      String subscriptionType = null;
      String nickname = null;
      TelematicsDevice telematicsDevice = null;
      String deviceState = null;
      String roofType = null;
      String market = null;
      // A key that appears twice is read twice and the later value wins, because each case simply
      // overwrites its local.
      while (in.hasNext()) {
        String _name = in.nextName();
        // JSON nulls are skipped before dispatch, so the local keeps its initial null or 0. This
        // also stops an Integer delegate from returning null, which would throw
        // NullPointerException when unboxed into an int local.
        if (in.peek() == JsonToken.NULL) {
          in.skipValue();
          continue;
        }
        switch (_name) {
          case "engineCode":
            engineCode = engineCodeAdapter.read(in);
            break;
          case "seatsQuantity":
            seatsQuantity = seatsQuantityAdapter.read(in);
            break;
          case "exteriorColorName":
            exteriorColorName = exteriorColorNameAdapter.read(in);
            break;
          case "exteriorCode":
            exteriorCode = exteriorCodeAdapter.read(in);
            break;
          case "interiorColorName":
            interiorColorName = interiorColorNameAdapter.read(in);
            break;
          case "interiorCode":
            interiorCode = interiorCodeAdapter.read(in);
            break;
          case "tyreDimensionCode":
            tyreDimensionCode = tyreDimensionCodeAdapter.read(in);
            break;
          case "tyreInflationPressureLightCode":
            tyreInflationPressureLightCode = tyreInflationPressureLightCodeAdapter.read(in);
            break;
          case "tyreInflationPressureHeavyCode":
            tyreInflationPressureHeavyCode = tyreInflationPressureHeavyCodeAdapter.read(in);
            break;
          case "fuelType":
            fuelType = fuelTypeAdapter.read(in);
            break;
          case "fuelTankVolume":
            fuelTankVolume = fuelTankVolumeAdapter.read(in);
            break;
          case "grossWeight":
            // The Integer result is unboxed into the int local. A value the delegate cannot read
            // as a number makes it throw rather than leave 0.
            grossWeight = grossWeightAdapter.read(in);
            break;
          case "modelYear":
            modelYear = modelYearAdapter.read(in);
            break;
          case "constructionDate":
            constructionDate = constructionDateAdapter.read(in);
            break;
          case "deliveryDate":
            deliveryDate = deliveryDateAdapter.read(in);
            break;
          case "numberOfDoors":
            numberOfDoors = numberOfDoorsAdapter.read(in);
            break;
          case "country":
            country = countryAdapter.read(in);
            break;
          case "registrationNumber":
            registrationNumber = registrationNumberAdapter.read(in);
            break;
          case "carLocatorMapDistance":
            carLocatorMapDistance = carLocatorMapDistanceAdapter.read(in);
            break;
          case "vehicleBrand":
            vehicleBrand = vehicleBrandAdapter.read(in);
            break;
          case "vehicleType":
            vehicleType = vehicleTypeAdapter.read(in);
            break;
          case "vehicleTypeCode":
            vehicleTypeCode = vehicleTypeCodeAdapter.read(in);
            break;
          case "bodyType":
            bodyType = bodyTypeAdapter.read(in);
            break;
          case "gearboxCode":
            gearboxCode = gearboxCodeAdapter.read(in);
            break;
          case "availableServices":
            availableServices = availableServicesAdapter.read(in);
            break;
          case "timeFullyAccessible":
            timeFullyAccessible = timeFullyAccessibleAdapter.read(in);
            break;
          case "timePartiallyAccessible":
            timePartiallyAccessible = timePartiallyAccessibleAdapter.read(in);
            break;
          case "subscriptionType":
            subscriptionType = subscriptionTypeAdapter.read(in);
            break;
          case "nickname":
            nickname = nicknameAdapter.read(in);
            break;
          case "telematicsDevice":
            telematicsDevice = telematicsDeviceAdapter.read(in);
            break;
          case "deviceState":
            deviceState = deviceStateAdapter.read(in);
            break;
          case "roofType":
            roofType = roofTypeAdapter.read(in);
            break;
          case "market":
            market = marketAdapter.read(in);
            break;
          // An unknown key is skipped together with its whole value, nested objects and arrays
          // included, so extra fields in the payload do not break decoding.
          default:
            in.skipValue();
        }
      }
      // Consumes the closing brace, which leaves the reader positioned after this object for
      // whatever encloses it, such as a list or a parent object.
      in.endObject();
      // read() does no required-field check of its own. Any value it never saw stays null (or 0)
      // and is handed to the constructor as it is.
      return new AutoValue_VehicleAttributes(
          engineCode,
          seatsQuantity,
          exteriorColorName,
          exteriorCode,
          interiorColorName,
          interiorCode,
          tyreDimensionCode,
          tyreInflationPressureLightCode,
          tyreInflationPressureHeavyCode,
          fuelType,
          fuelTankVolume,
          grossWeight,
          modelYear,
          constructionDate,
          deliveryDate,
          numberOfDoors,
          country,
          registrationNumber,
          carLocatorMapDistance,
          vehicleBrand,
          vehicleType,
          vehicleTypeCode,
          bodyType,
          gearboxCode,
          availableServices,
          timeFullyAccessible,
          timePartiallyAccessible,
          subscriptionType,
          nickname,
          telematicsDevice,
          deviceState,
          roofType,
          market);
    }
  }
}
