/*
 * Defines two protocol buffer message types on the protobuf Java runtime: TrackedDrivingInfo, one
 * sample holding the doubles lon, lat and alt, the int64 gpstime, the int32 rpm and speed, and two
 * optional int32 marks; and TrackedDrivingInfoList, which holds a trip identifier, vidcode and
 * phone_number strings and a repeated list of those samples. The outer class's static initializer
 * builds the file descriptor once, along with the field accessor tables the runtime's reflection
 * uses. Each message is immutable and is made either by its Builder or by a private constructor
 * that reads tagged fields from a CodedInputStream through PARSER. Each message tracks which
 * singular fields are present in a bitField0_ integer, and isInitialized, build, writeTo and
 * getSerializedSize all consult those bits.
 */
package kr.co.telvovo.viewcar;

/**
 * Holder for the file-level descriptor and both message types; its private constructor prevents
 * instances, so everything it offers is static or nested.
 */
public final class TrackedDrivingInfoBuilder {
  private TrackedDrivingInfoBuilder() {}
  /**
   * Assigned only inside the assigner callback of the static initializer, so it stays null until
   * internalBuildGeneratedFileFrom has run.
   */
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  /**
   * Message descriptors and accessor tables filled by the static block below; the nested classes'
   * getDescriptor and internalGetFieldAccessorTable read them, and Java initializes this outer
   * class on that first access.
   */
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_tutorial_TrackedDrivingInfo_descriptor;
  private static 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_tutorial_TrackedDrivingInfo_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
      internal_static_tutorial_TrackedDrivingInfoList_descriptor;
  private static 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_tutorial_TrackedDrivingInfoList_fieldAccessorTable;

  // Builds the file descriptor from the serialized .proto definition and
  // the accessor tables for both messages.
  static {
    // Serialized file descriptor split over several literals joined with +; the runtime parses
    // these bytes, so the field numbers and wire types they define must agree with the tag cases
    // handled in the parsing constructors below.
    java.lang.String[] descriptorData = {
      "\n\037TrackedDrivingInfoBuilder.proto\022\010tuto" +
      "rial\"\221\001\n\022TrackedDrivingInfo\022\013\n\003lon\030\001 \002(\001" +
      "\022\013\n\003lat\030\002 \002(\001\022\013\n\003alt\030\003 \002(\001\022\017\n\007gpstime\030\004 " +
      "\002(\003\022\013\n\003rpm\030\005 \002(\005\022\r\n\005speed\030\006 \002(\005\022\023\n\013sudden" +
      "_mark\030\007 \001(\005\022\022\n\nother_mark\030\010 \001(\005\"\206\001\n\026Trac" +
      "kedDrivingInfoList\022\027\n\017trip_identifier\030\001 " +
      "\002(\005\022\017\n\007vidcode\030\002 \002(\t\022\024\n\014phone_number\030\003 \002(" +
      "\t\022,\n\006theTRD\030\004 \003(\0132\034.tutorial.TrackedDrivi" +
      "ngInfoB7\n\032kr.co.telvovo.viewcarB\031Tr" +
      "ackedDrivingInfoBuilder"
    };
    // Callback the runtime invokes with the built FileDescriptor; storing it is what makes
    // getDescriptor return non-null, and returning null means no extension registry needs filling.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          return null;
        }
      };
    // The empty dependency array means this definition imports no other descriptor files; every
    // statement after this call relies on descriptor having been set by the assigner.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
    // Index 0 of the file's message types is used as TrackedDrivingInfo and index 1 below as
    // TrackedDrivingInfoList, so these indices must follow the message order inside the
    // descriptor.
    internal_static_tutorial_TrackedDrivingInfo_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The runtime resolves these camel-case names by reflection into hasX, getX, setX and clearX
    // methods of the message and its Builder; array position follows field order, so Lon pairs
    // with field 1 and OtherMark with field 8.
    internal_static_tutorial_TrackedDrivingInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_tutorial_TrackedDrivingInfo_descriptor,
        new java.lang.String[] { "Lon", "Lat", "Alt", "Gpstime", "Rpm", "Speed", "SuddenMark", "OtherMark", });
    internal_static_tutorial_TrackedDrivingInfoList_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // TheTRD names the repeated field, so its accessor binds list-style methods such as
    // getTheTRDList, getTheTRDCount and addTheTRD instead of a has method.
    internal_static_tutorial_TrackedDrivingInfoList_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_tutorial_TrackedDrivingInfoList_descriptor,
        new java.lang.String[] { "TripIdentifier", "Vidcode", "PhoneNumber", "TheTRD", });
  }
  
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  
  /**
   * Returns the descriptor stored by the assigner; code reaching this before
   * internalBuildGeneratedFileFrom returns would receive null.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  
  ///////////////////////////////////////////////////////////////////////////////
  // message TrackedDrivingInfo
  ///////////////////////////////////////////////////////////////////////////////
  public static final class TrackedDrivingInfo extends com.google.protobuf.GeneratedMessage implements TrackedDrivingInfoOrBuilder {
    // Use TrackedDrivingInfo.newBuilder() to construct.
    private TrackedDrivingInfo(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Builder path: only the unknown fields are copied here, and Builder.buildPartial then fills
      // the values and bitField0_ directly.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static block that creates the default instance; the fields keep Java
     * defaults until initFields runs, and the unknown-field set is the shared empty one.
     */
    private TrackedDrivingInfo(boolean noInit) {
      this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance();
    }
    
    /**
     * Shared instance with no presence bits set and every value zero; Builder.mergeFrom compares
     * by identity against it to skip no-op merges.
     */
    private static final TrackedDrivingInfo defaultInstance;
    public static TrackedDrivingInfo getDefaultInstance() {
      return defaultInstance;
    }
    
    @Override
    public TrackedDrivingInfo getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Holds every field read from input whose tag no case handles, so writeTo can emit it again
     * after the known fields.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
    
    /**
     * Reads tags until readTag returns 0 at end of input or parseUnknownField rejects an end-group
     * tag. A tag is the field number shifted left three bits ORed with the wire type: lon, field 1
     * with 64-bit wire type 1, gives 1<<3|1 = 9, and gpstime, field 4 as varint type 0, gives
     * 4<<3|0 = 32. A known field arriving with another wire type matches no case and is kept as
     * unknown. If a field repeats, the later value overwrites the earlier one.
     */
    private TrackedDrivingInfo(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Zeroes every value first, so a field absent from the input reads back as 0 with its
      // presence bit still clear.
      initFields();
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Java matches switch cases by value, so this default, though placed before the
            // numbered cases, still only receives tags none of them match.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 9: {
              // The bit records that lon was seen even when the value read is 0.0, which is how
              // isInitialized tells an explicit zero from a missing field.
              bitField0_ |= 0x00000001;
              lon_ = input.readDouble();
              break;
            }
            case 17: {
              bitField0_ |= 0x00000002;
              lat_ = input.readDouble();
              break;
            }
            // 25 is 3<<3|1: alt as a 64-bit double.
            case 25: {
              bitField0_ |= 0x00000004;
              alt_ = input.readDouble();
              break;
            }
            // 32 is 4<<3|0: gpstime arrives as a varint and is read as a signed 64-bit value.
            case 32: {
              bitField0_ |= 0x00000008;
              gpstime_ = input.readInt64();
              break;
            }
            // 40, 48, 56 and 64 are fields 5 to 8 with varint wire type 0, each read as int32 and
            // flagged with the next bit, 0x10 through 0x80.
            case 40: {
              bitField0_ |= 0x00000010;
              rpm_ = input.readInt32();
              break;
            }
            case 48: {
              bitField0_ |= 0x00000020;
              speed_ = input.readInt32();
              break;
            }
            case 56: {
              bitField0_ |= 0x00000040;
              suddenMark_ = input.readInt32();
              break;
            }
            case 64: {
              bitField0_ |= 0x00000080;
              otherMark_ = input.readInt32();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaching this partly filled message lets Builder.mergeFrom recover the fields read
        // before the error.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other I/O failure is rewrapped so callers see a single exception type that also
        // carries the unfinished message.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even an unfinished message gets its unknown
        // fields frozen into a built set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return TrackedDrivingInfoBuilder.internal_static_tutorial_TrackedDrivingInfo_descriptor;
    }
    
    /**
     * ensureFieldAccessorsInitialized binds the name array from the outer static block to this
     * class and its Builder on the first call; later calls reuse the bound table.
     */
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return TrackedDrivingInfoBuilder.internal_static_tutorial_TrackedDrivingInfo_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TrackedDrivingInfo.class, TrackedDrivingInfo.Builder.class);
    }
    
    // parser
    public static com.google.protobuf.Parser<TrackedDrivingInfo> PARSER =
        new com.google.protobuf.AbstractParser<TrackedDrivingInfo>() {
      // Every parse constructs a new message through the reading constructor; being partial, it
      // does not check required fields, while the parseFrom helpers of AbstractParser add that
      // check afterwards.
      public TrackedDrivingInfo parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new TrackedDrivingInfo(input, extensionRegistry);
      }
    };
    
    @java.lang.Override
    public com.google.protobuf.Parser<TrackedDrivingInfo> getParserForType() {
      return PARSER;
    }
    
    // Presence bits of the fields below.
    private int bitField0_;
    
    // required double lon = 1;
    private double lon_;
    /**
     * Field numbers are the values encoded in the wire tags; lon's 1 combined with wire type 1
     * gives tag 9.
     */
    public static final int LON_FIELD_NUMBER = 1;
    /**
     * Bit 0x01 of bitField0_ is lon's presence flag; the has methods below each test one bit, 0x02
     * for lat up to 0x80 for otherMark.
     */
    public boolean hasLon() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Returns 0.0 when unset, so call hasLon to tell an absent value from a real zero.
     */
    public double getLon() {
      return lon_;
    }
    
    // required double lat = 2;
    private double lat_;
    public static final int LAT_FIELD_NUMBER = 2;
    public boolean hasLat() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public double getLat() {
      return lat_;
    }
    
    // required double alt = 3;
    private double alt_;
    public static final int ALT_FIELD_NUMBER = 3;
    public boolean hasAlt() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public double getAlt() {
      return alt_;
    }
    
    // required int64 gpstime = 4;
    private long gpstime_;
    public static final int GPSTIME_FIELD_NUMBER = 4;
    public boolean hasGpstime() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public long getGpstime() {
      return gpstime_;
    }
    
    // required int32 rpm = 5;
    private int rpm_;
    public static final int RPM_FIELD_NUMBER = 5;
    public boolean hasRpm() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public int getRpm() {
      return rpm_;
    }
    
    // required int32 speed = 6;
    private int speed_;
    public static final int SPEED_FIELD_NUMBER = 6;
    public boolean hasSpeed() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public int getSpeed() {
      return speed_;
    }
    
    // optional int32 sudden_mark = 7;
    private int suddenMark_;
    public static final int SUDDEN_MARK_FIELD_NUMBER = 7;
    /**
     * Optional field, so isInitialized does not check it and a message without it still builds;
     * the same holds for otherMark.
     */
    public boolean hasSuddenMark() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public int getSuddenMark() {
      return suddenMark_;
    }
    
    // optional int32 other_mark = 8;
    private int otherMark_;
    public static final int OTHER_MARK_FIELD_NUMBER = 8;
    public boolean hasOtherMark() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public int getOtherMark() {
      return otherMark_;
    }
    
    /**
     * Gives every field its zero default; called by the parsing constructor before reading and by
     * the static block that creates the default instance.
     */
    private void initFields() {
      lon_ = 0D;
      lat_ = 0D;
      alt_ = 0D;
      gpstime_ = 0L;
      rpm_ = 0;
      speed_ = 0;
      suddenMark_ = 0;
      otherMark_ = 0;
    }
    
    /**
     * -1 means not yet computed, 0 false and 1 true; caching is sound because a built message's
     * fields do not change.
     */
    private byte memoizedIsInitialized = -1;
    
    // All required fields (lon, lat, alt, gpstime, rpm, speed) must be set.
    public final boolean isInitialized() {
      // Checks stop at the first missing required field; a message with only lon and lat set fails
      // at hasAlt and caches 0.
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      if (!hasLon()) {  memoizedIsInitialized = 0;  return false; }
      if (!hasLat()) {  memoizedIsInitialized = 0;  return false;
      }
      if (!hasAlt()) {  memoizedIsInitialized = 0;  return false;
      }
      if (!hasGpstime()) {  memoizedIsInitialized = 0;  return false;
      }
      if (!hasRpm()) {  memoizedIsInitialized = 0;  return false;
      }
      if (!hasSpeed()) {  memoizedIsInitialized = 0;  return false;
      }
      memoizedIsInitialized = 1;  return true;
    }
    
    /**
     * Writes present fields in field-number order, each with its tag, and then the unknown fields,
     * so unknown data read in is written back after the known fields.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size memo before writing; the returned value itself is not used here.
      getSerializedSize();

      // required fields
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeDouble(1, lon_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeDouble(2, lat_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeDouble(3, alt_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeInt64(4, gpstime_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeInt32(5, rpm_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeInt32(6, speed_);
      }
      // optional fields
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeInt32(7, suddenMark_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeInt32(8, otherMark_);
      }
      getUnknownFields().writeTo(output);
    }
    
    // Cached after the first computation.
    private int memoizedSerializedSize = -1;
    /**
     * Sums tag-plus-value sizes of present fields and the unknown fields. A present double takes 1
     * tag byte plus 8, so lon, lat and alt together add 27 bytes; varints vary with the value, and
     * a negative rpm takes 11 bytes, 1 for the tag and 10 for the sign-extended varint.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(1, lon_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(2, lat_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(3, alt_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(4, gpstime_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(5, rpm_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(6, speed_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(7, suddenMark_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(8, otherMark_);
      }
      size += getUnknownFields().getSerializedSize();
      // Stored only after the full sum; since -1 is never a real size, later calls return this
      // value without recomputing.
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    /**
     * Java serialization goes through the base class's writeReplace, so the object stream holds
     * the replacement it returns rather than this object's fields.
     */
    @Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * All parseFrom overloads delegate to PARSER, which fails if any required field is missing
     * after reading; parseDelimitedFrom first reads a varint length and returns null at a clean
     * end of stream.
     */
    public static TrackedDrivingInfo parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static TrackedDrivingInfo parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TrackedDrivingInfo parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static TrackedDrivingInfo parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TrackedDrivingInfo parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static TrackedDrivingInfo parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static TrackedDrivingInfo parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static TrackedDrivingInfo parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static TrackedDrivingInfo parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static TrackedDrivingInfo parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    /**
     * Each call yields a fresh empty Builder; newBuilder(prototype) and toBuilder copy only fields
     * whose presence bits are set, plus unknown fields.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(TrackedDrivingInfo prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Builder attached to a parent so its changes notify that parent; the runtime uses this for
     * nested builders such as the elements of TrackedDrivingInfoList's field builder.
     */
    @Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    
    /**
     * Mutable counterpart holding its own bitField0_ and field copies; buildPartial copies them
     * into a new message, so later setter calls never affect messages already built.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements TrackedDrivingInfoBuilder.TrackedDrivingInfoOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return TrackedDrivingInfoBuilder.internal_static_tutorial_TrackedDrivingInfo_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return TrackedDrivingInfoBuilder.internal_static_tutorial_TrackedDrivingInfo_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                TrackedDrivingInfo.class, TrackedDrivingInfo.Builder.class);
      }
      
      // Construct using TrackedDrivingInfoBuilder.TrackedDrivingInfo.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Zeroes each value and clears its bit, leaving the builder equal to the default instance;
       * build then fails until all six required fields are set again.
       */
      public Builder clear() {
        super.clear();
        lon_ = 0D;
        bitField0_ = (bitField0_ & ~0x00000001);
        lat_ = 0D;
        bitField0_ = (bitField0_ & ~0x00000002);
        alt_ = 0D;
        bitField0_ = (bitField0_ & ~0x00000004);
        gpstime_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000008);
        rpm_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        speed_ = 0;
        bitField0_ = (bitField0_ & ~0x00000020);
        suddenMark_ = 0;
        bitField0_ = (bitField0_ & ~0x00000040);
        otherMark_ = 0;
        bitField0_ = (bitField0_ & ~0x00000080);
        return this;
      }
      
      /**
       * Copies by building a partial message and merging it into a new builder, so only set fields
       * and unknown fields carry over.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return TrackedDrivingInfoBuilder.internal_static_tutorial_TrackedDrivingInfo_descriptor;
      }
      
      public TrackedDrivingInfo getDefaultInstanceForType() {
        return TrackedDrivingInfo.getDefaultInstance();
      }
      
      /**
       * Example: a builder with lon, lat, alt, gpstime and rpm set but not speed yields a result
       * whose isInitialized is false, so build throws an UninitializedMessageException while
       * buildPartial would return it.
       */
      public TrackedDrivingInfo build() {
        TrackedDrivingInfo result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Values are copied whether set or not, but presence bits are copied one by one, so the
       * result's bitField0_ ends up with the same eight bits as the builder.
       */
      public TrackedDrivingInfo buildPartial() {
        TrackedDrivingInfo result = new TrackedDrivingInfo(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.lon_ = lon_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.lat_ = lat_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.alt_ = alt_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.gpstime_ = gpstime_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.rpm_ = rpm_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.speed_ = speed_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.suddenMark_ = suddenMark_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.otherMark_ = otherMark_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      /**
       * Messages of this exact type take the field-by-field path below; any other Message goes to
       * the base class's reflective merge.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof TrackedDrivingInfo) {
          return mergeFrom((TrackedDrivingInfo)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Copies only fields present in other, overwriting this builder's values; e.g. a builder
       * holding lon 1.0 merged with a message holding only lat 2.0 ends with both set and lon
       * still 1.0.
       */
      public Builder mergeFrom(TrackedDrivingInfo other) {
        // The default instance has no bits set, so merging it could change nothing and is skipped
        // by an identity check.
        if (other == TrackedDrivingInfo.getDefaultInstance()) return this;
        if (other.hasLon()) {
          setLon(other.getLon());
        }
        if (other.hasLat()) {
          setLat(other.getLat());
        }
        if (other.hasAlt()) {
          setAlt(other.getAlt());
        }
        if (other.hasGpstime()) {
          setGpstime(other.getGpstime());
        }
        if (other.hasRpm()) {
          setRpm(other.getRpm());
        }
        if (other.hasSpeed()) {
          setSpeed(other.getSpeed());
        }
        if (other.hasSuddenMark()) {
          setSuddenMark(other.getSuddenMark());
        }
        if (other.hasOtherMark()) {
          setOtherMark(other.getOtherMark());
        }
        // Unknown fields are combined with any already in this builder rather than replacing them.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      /**
       * Not memoized, because setters and clear can change the answer at any time; it checks the
       * same six required fields as the message.
       */
      public final boolean isInitialized() {
        if (!hasLon()) {
          return false;
        }
        if (!hasLat()) {
          return false;
        }
        if (!hasAlt()) {
          return false;
        }
        if (!hasGpstime()) {
          return false;
        }
        if (!hasRpm()) {
          return false;
        }
        if (!hasSpeed()) {
          return false;
        }
        return true;
      }
      /**
       * Parses one message from input and merges it into this builder. The finally block merges in
       * both outcomes: the full message on success, or on a parse error the unfinished message
       * taken from the exception, so fields read before the error still land here while the
       * exception still propagates to the caller.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        TrackedDrivingInfo parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Merge whatever was parsed before the failure.
          parsedMessage = (TrackedDrivingInfo) e.getUnfinishedMessage();
          throw e;
        } finally {
          // parsedMessage stays null only when the parser produced neither a result nor an
          // unfinished message, and then nothing is merged.
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Same bit layout as the message: 0x01 for lon through 0x80 for otherMark.
       */
      private int bitField0_;
      
      // required double lon = 1;
      private double lon_ ;
      public boolean hasLon() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public double getLon() {
        return lon_;
      }
      /**
       * Sets the bit even for 0.0, so an explicit zero is written by writeTo and counts for
       * isInitialized; onChanged notifies a parent builder if one is attached.
       */
      public Builder setLon(double value) {
        bitField0_ |= 0x00000001;
        lon_ = value;
        onChanged();
        return this;
      }
      /**
       * Clearing both the bit and the value returns lon to its default state; each clear method
       * below does the same with its own bit.
       */
      public Builder clearLon() {
        bitField0_ = (bitField0_ & ~0x00000001);
        lon_ = 0D;
        onChanged();
        return this;
      }
      
      // required double lat = 2;
      private double lat_ ;
      public boolean hasLat() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public double getLat() {
        return lat_;
      }
      public Builder setLat(double value) {
        bitField0_ |= 0x00000002;
        lat_ = value;
        onChanged();
        return this;
      }
      public Builder clearLat() {
        bitField0_ = (bitField0_ & ~0x00000002);
        lat_ = 0D;
        onChanged();
        return this;
      }
      
      // required double alt = 3;
      private double alt_ ;
      
      public boolean hasAlt() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public double getAlt() {
        return alt_;
      }
      
      public Builder setAlt(double value) {
        bitField0_ |= 0x00000004;
        alt_ = value;
        onChanged();
        return this;
      }

      public Builder clearAlt() {
        bitField0_ = (bitField0_ & ~0x00000004);
        alt_ = 0D;
        onChanged();
        return this;
      }
      
      // required int64 gpstime = 4;
      private long gpstime_ ;
      public boolean hasGpstime() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public long getGpstime() {
        return gpstime_;
      }
      /**
       * Bit 0x08; any long is accepted, and a negative value serializes as a 10-byte varint after
       * its tag byte.
       */
      public Builder setGpstime(long value) {
        bitField0_ |= 0x00000008;
        gpstime_ = value;
        onChanged();
        return this;
      }
      public Builder clearGpstime() {
        bitField0_ = (bitField0_ & ~0x00000008);
        gpstime_ = 0L;
        onChanged();
        return this;
      }
      
      // required int32 rpm = 5;
      private int rpm_ ;
      public boolean hasRpm() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public int getRpm() {
        return rpm_;
      }
      public Builder setRpm(int value) {
        bitField0_ |= 0x00000010;
        rpm_ = value;
        onChanged();
        return this;
      }
      public Builder clearRpm() {
        bitField0_ = (bitField0_ & ~0x00000010);
        rpm_ = 0;
        onChanged();
        return this;
      }
      
      // required int32 speed = 6;
      private int speed_ ;
      public boolean hasSpeed() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public int getSpeed() {
        return speed_;
      }
      public Builder setSpeed(int value) {
        bitField0_ |= 0x00000020;
        speed_ = value;
        onChanged();
        return this;
      }
      public Builder clearSpeed() {
        bitField0_ = (bitField0_ & ~0x00000020);
        speed_ = 0;
        onChanged();
        return this;
      }
      
      // optional int32 sudden_mark = 7;
      private int suddenMark_ ;
      public boolean hasSuddenMark() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public int getSuddenMark() {
        return suddenMark_;
      }
      /**
       * Optional field on bit 0x40: setting or clearing it never changes whether build succeeds.
       */
      public Builder setSuddenMark(int value) {
        bitField0_ |= 0x00000040;
        suddenMark_ = value;
        onChanged();
        return this;
      }
      public Builder clearSuddenMark() {
        bitField0_ = (bitField0_ & ~0x00000040);
        suddenMark_ = 0;
        onChanged();
        return this;
      }
      
      // optional int32 other_mark = 8;
      private int otherMark_ ;
      public boolean hasOtherMark() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public int getOtherMark() {
        return otherMark_;
      }
      public Builder setOtherMark(int value) {
        bitField0_ |= 0x00000080;
        otherMark_ = value;
        onChanged();
        return this;
      }
      public Builder clearOtherMark() {
        bitField0_ = (bitField0_ & ~0x00000080);
        otherMark_ = 0;
        onChanged();
        return this;
      }
      
      // @@protoc_insertion_point(builder_scope:tutorial.TrackedDrivingInfo)
    }
    
    static {
      // Built with the noInit constructor and then zeroed by initFields; with no bits set, every
      // has method returns false and its isInitialized is false.
      defaultInstance = new TrackedDrivingInfo(true);
      defaultInstance.initFields();
    }
    
    // @@protoc_insertion_point(class_scope:tutorial.TrackedDrivingInfo)
  }
    
  ///////////////////////////////////////////////////////////////////////////////
  // message TrackedDrivingInfoList
  ///////////////////////////////////////////////////////////////////////////////
  public static final class TrackedDrivingInfoList extends com.google.protobuf.GeneratedMessage implements TrackedDrivingInfoListOrBuilder {
    // Use TrackedDrivingInfoList.newBuilder() to construct.
    private TrackedDrivingInfoList(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Builder path: only the unknown fields are copied here, and Builder.buildPartial sets the
      // fields, the list and bitField0_ afterwards.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private TrackedDrivingInfoList(boolean noInit) {
      this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance();
    }
    
    /**
     * Shared empty instance with no presence bits and the immutable empty theTRD list;
     * Builder.mergeFrom compares against it by identity.
     */
    private static final TrackedDrivingInfoList defaultInstance;
    public static TrackedDrivingInfoList getDefaultInstance() {
      return defaultInstance;
    }
    
    public TrackedDrivingInfoList getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    public final com.google.protobuf.UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
    
    /**
     * Tags here: trip_identifier is field 1 as a varint, 1<<3|0 = 8; vidcode, phone_number and
     * theTRD use length-delimited wire type 2, giving 2<<3|2 = 18, 3<<3|2 = 26 and 4<<3|2 = 34.
     * mutable_bitField0_ is a local flag, separate from bitField0_, recording whether theTRD_ has
     * been swapped from the shared empty list for a private ArrayList.
     */
    private TrackedDrivingInfoList(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      initFields();
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag(); 
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              bitField0_ |= 0x00000001;
              tripIdentifier_ = input.readInt32();
              break;
            }
            case 18: {
              // The string is kept as raw bytes and decoded only when getVidcode is called, so
              // bytes that are not valid UTF-8 do not fail the parse.
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000002;
              vidcode_ = bs;
              break;
            }
            case 26: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000004;
              phoneNumber_ = bs;
              break;
            }
            case 34: {
              // The first element creates the list and later ones append in wire order; three
              // tag-34 entries give a list of size 3 in the order read.
              if (!((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
                theTRD_ = new java.util.ArrayList<TrackedDrivingInfo>();
                mutable_bitField0_ |= 0x00000008;
              }
              // Each element is a length-prefixed nested message read partially by
              // TrackedDrivingInfo.PARSER, so a sample lacking required fields does not stop this
              // parse, though the outer isInitialized later reports false.
              theTRD_.add(input.readMessage(TrackedDrivingInfo.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Wrapped unmodifiable on both success and failure, so the list of a finished or
        // unfinished message cannot be changed through its getters.
        if (((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
          theTRD_ = java.util.Collections.unmodifiableList(theTRD_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return TrackedDrivingInfoBuilder.internal_static_tutorial_TrackedDrivingInfoList_descriptor;
    }
    
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return TrackedDrivingInfoBuilder.internal_static_tutorial_TrackedDrivingInfoList_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TrackedDrivingInfoList.class, TrackedDrivingInfoList.Builder.class);
    }

    // parser
    public static com.google.protobuf.Parser<TrackedDrivingInfoList> PARSER =
        new com.google.protobuf.AbstractParser<TrackedDrivingInfoList>() {
      public TrackedDrivingInfoList parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new TrackedDrivingInfoList(input, extensionRegistry);
      }
    };
    
    @java.lang.Override
    public com.google.protobuf.Parser<TrackedDrivingInfoList> getParserForType() {
      return PARSER;
    }
    
    /**
     * Presence bits: 0x01 trip_identifier, 0x02 vidcode, 0x04 phone_number; the repeated theTRD
     * field has no presence bit and is judged by its size.
     */
    private int bitField0_;
    // required int32 trip_identifier = 1;
    public static final int TRIP_IDENTIFIER_FIELD_NUMBER = 1;
    private int tripIdentifier_;
    
    public boolean hasTripIdentifier() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public int getTripIdentifier() {
      return tripIdentifier_;
    }
    
    
    // required string vidcode = 2;
    public static final int VIDCODE_FIELD_NUMBER = 2;
    /**
     * Holds a String or a ByteString; the two getters below switch it to whichever form was last
     * requested.
     */
    private java.lang.Object vidcode_;
    public boolean hasVidcode() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }

    // Holds either a String or a ByteString; caches the decoded String when the bytes are valid UTF-8.
    public java.lang.String getVidcode() {
      java.lang.Object ref = vidcode_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
        
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        
        if (bs.isValidUtf8()) {
          vidcode_ = s;
        }
        return s;
      }
    }
    
    /**
     * Encodes a String value to UTF-8 once and caches the bytes for writeTo and getSerializedSize;
     * a later getVidcode decodes them again and switches back to String when they are valid.
     */
    public com.google.protobuf.ByteString
        getVidcodeBytes() {
      java.lang.Object ref = vidcode_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        vidcode_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // required string phone_number = 3;
    public static final int PHONE_NUMBER_FIELD_NUMBER = 3;
    private java.lang.Object phoneNumber_;
    public boolean hasPhoneNumber() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * Decoded bytes that are not valid UTF-8 are returned as a String but the field keeps the raw
     * bytes, so writeTo sends them back out unchanged.
     */
    public java.lang.String getPhoneNumber() {
      java.lang.Object ref = phoneNumber_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        
        if (bs.isValidUtf8()) {
          phoneNumber_ = s;
        }
        return s;
        
      }
    }
    /**
     * Same caching as getVidcodeBytes, storing the encoded bytes in phoneNumber_.
     */
    public com.google.protobuf.ByteString
        getPhoneNumberBytes() {
      java.lang.Object ref = phoneNumber_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        phoneNumber_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // repeated .tutorial.TrackedDrivingInfo theTRD = 4;
    public static final int THETRD_FIELD_NUMBER = 4;
    private java.util.List<TrackedDrivingInfo> theTRD_;
    /**
     * Returns the stored list without copying; the parse and build paths store either an
     * unmodifiable list or the shared empty one.
     */
    public java.util.List<TrackedDrivingInfo> getTheTRDList() {
      return theTRD_;
    }
    public java.util.List<? extends TrackedDrivingInfoOrBuilder> 
        getTheTRDOrBuilderList() {
      return theTRD_;
    }
    
    public int getTheTRDCount() {
      return theTRD_.size();
    }
    
    /**
     * list.get throws IndexOutOfBoundsException for an index outside 0 to getTheTRDCount()-1.
     */
    public TrackedDrivingInfo getTheTRD(int index) {
      return theTRD_.get(index);
    }
    public TrackedDrivingInfoOrBuilder getTheTRDOrBuilder(
        int index) {
      return theTRD_.get(index);
    }
    
    /**
     * Strings start as empty String objects and theTRD as the shared immutable empty list, so
     * unset fields read back as empty values and a count of 0 rather than null.
     */
    private void initFields() {
      tripIdentifier_ = 0;
      vidcode_ = "";
      phoneNumber_ = "";
      theTRD_ = java.util.Collections.emptyList();
    }
    /**
     * -1 not yet computed, 0 false, 1 true, as in TrackedDrivingInfo.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasTripIdentifier()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasVidcode()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasPhoneNumber()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // Required fields inside each nested sample count too: one element without speed makes the
      // whole list report false even when trip_identifier, vidcode and phone_number are all set.
      for (int i = 0; i < getTheTRDCount(); i++) {
        if (!getTheTRD(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * Strings are written from their byte form via getVidcodeBytes and getPhoneNumberBytes, which
     * also caches the encoding; each sample is written with tag 34 and a length prefix, in list
     * order.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computing the total first fills each nested sample's size memo, so writeMessage below
      // finds their lengths already cached when writing the prefixes.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt32(1, tripIdentifier_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getVidcodeBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getPhoneNumberBytes());
      }
      for (int i = 0; i < theTRD_.size(); i++) {
        output.writeMessage(4, theTRD_.get(i));
      }
      getUnknownFields().writeTo(output);
    }
    
    private int memoizedSerializedSize = -1;
    /**
     * Each nested sample costs a tag byte, a varint length and its own size; a sample with only
     * lon, lat and alt set, 27 bytes, adds 1 + 1 + 27 = 29 bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(1, tripIdentifier_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2, getVidcodeBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(3, getPhoneNumberBytes());
      }
      for (int i = 0; i < theTRD_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(4, theTRD_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Same PARSER-based helpers as TrackedDrivingInfo's; the final isInitialized check covers
     * nested samples too, so a missing required field at either level makes the parse fail.
     */
    public static TrackedDrivingInfoList parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static TrackedDrivingInfoList parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TrackedDrivingInfoList parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static TrackedDrivingInfoList parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TrackedDrivingInfoList parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static TrackedDrivingInfoList parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static TrackedDrivingInfoList parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static TrackedDrivingInfoList parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static TrackedDrivingInfoList parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static TrackedDrivingInfoList parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    /**
     * Each call yields a fresh empty Builder; newBuilder(prototype) and toBuilder copy set fields,
     * the sample list and unknown fields through mergeFrom.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(TrackedDrivingInfoList prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Builder attached to a parent so its changes notify that parent.
     */
    @Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    
    /**
     * The sample list lives in one of two modes: a plain list in theTRD_ while theTRDBuilder_ is
     * null, or a RepeatedFieldBuilder once a nested builder is needed, after which theTRD_ is
     * null. Every list method checks theTRDBuilder_ first to choose the mode.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements TrackedDrivingInfoBuilder.TrackedDrivingInfoListOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return TrackedDrivingInfoBuilder.internal_static_tutorial_TrackedDrivingInfoList_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() 
      {
        return TrackedDrivingInfoBuilder.internal_static_tutorial_TrackedDrivingInfoList_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                TrackedDrivingInfoList.class, TrackedDrivingInfoList.Builder.class);
      }
      
      // Construct using TrackedDrivingInfoBuilder.TrackedDrivingInfoList.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * With the runtime's alwaysUseFieldBuilders flag on, the builder enters field-builder mode
       * at once instead of on first need.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getTheTRDFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * In list mode the list goes back to the shared empty list and bit 0x08 is dropped, so the
       * next add copies again; in field-builder mode the field builder empties itself and stays in
       * use.
       */
      public Builder clear() {
        super.clear();
        tripIdentifier_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        vidcode_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        phoneNumber_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        if (theTRDBuilder_ == null) {
          theTRD_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000008);
        } else {
          theTRDBuilder_.clear();
        }
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return TrackedDrivingInfoBuilder.internal_static_tutorial_TrackedDrivingInfoList_descriptor;
      }
      
      public TrackedDrivingInfoList getDefaultInstanceForType() {
        return TrackedDrivingInfoList.getDefaultInstance();
      }
      
      /**
       * Fails when a top-level required field or any nested sample's required field is missing,
       * since isInitialized on the result checks both.
       */
      public TrackedDrivingInfoList build() {
        TrackedDrivingInfoList result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      public TrackedDrivingInfoList buildPartial() {
        TrackedDrivingInfoList result = new TrackedDrivingInfoList(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.tripIdentifier_ = tripIdentifier_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.vidcode_ = vidcode_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.phoneNumber_ = phoneNumber_;
        // A builder-owned mutable list (bit 0x08) is wrapped unmodifiable and the bit cleared
        // before the message gets it, so the next add on this builder copies into a new ArrayList
        // instead of changing the built message.
        if (theTRDBuilder_ == null) {
          if (((bitField0_ & 0x00000008) == 0x00000008)) {
            theTRD_ = java.util.Collections.unmodifiableList(theTRD_);
            bitField0_ = (bitField0_ & ~0x00000008);
          }
          result.theTRD_ = theTRD_;
        } else {
          result.theTRD_ = theTRDBuilder_.build();
        }
        // Only the three presence bits reach the message; bit 0x08 is builder bookkeeping and is
        // never copied.
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof TrackedDrivingInfoList) {
          return mergeFrom((TrackedDrivingInfoList)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Strings are copied in whatever form other holds, String or ByteString, without decoding.
       */
      public Builder mergeFrom(TrackedDrivingInfoList other) {
        if (other == TrackedDrivingInfoList.getDefaultInstance()) return this;
        if (other.hasTripIdentifier()) {
          setTripIdentifier(other.getTripIdentifier());
        }
        if (other.hasVidcode()) {
          bitField0_ |= 0x00000002;
          vidcode_ = other.vidcode_;
          onChanged();
        }
        if (other.hasPhoneNumber()) {
          bitField0_ |= 0x00000004;
          phoneNumber_ = other.phoneNumber_;
          onChanged();
        }
        // An empty list here is replaced by other's list, shared rather than copied, and bit 0x08
        // is cleared so a later add copies first; otherwise other's elements are appended, so 2
        // samples merged with 3 gives 5.
        if (theTRDBuilder_ == null) {
          if (!other.theTRD_.isEmpty()) {
            if (theTRD_.isEmpty()) {
              theTRD_ = other.theTRD_;
              bitField0_ = (bitField0_ & ~0x00000008);
            } else {
              ensureTheTRDIsMutable();
              theTRD_.addAll(other.theTRD_);
            }
            onChanged();
          }
        } else {
          // An empty field builder is disposed and replaced by other's list, being recreated only
          // when alwaysUseFieldBuilders is on; a non-empty one gets other's messages appended.
          if (!other.theTRD_.isEmpty()) {
            if (theTRDBuilder_.isEmpty()) {
              theTRDBuilder_.dispose();
              theTRDBuilder_ = null;
              theTRD_ = other.theTRD_;
              bitField0_ = (bitField0_ & ~0x00000008);
              theTRDBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getTheTRDFieldBuilder() : null;
            } else {
              theTRDBuilder_.addAllMessages(other.theTRD_);
            }
          }
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Not memoized, because the builder can change; checks the three required fields and then
       * every sample in the list.
       */
      public final boolean isInitialized() {
        if (!hasTripIdentifier()) {
          
          return false;
        }
        if (!hasVidcode()) {
          
          return false;
        }
        if (!hasPhoneNumber()) {
          
          return false;
        }
        for (int i = 0; i < getTheTRDCount(); i++) {
          
          if (!getTheTRD(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      /**
       * On a parse error the finally block still merges the unfinished message before the
       * exception propagates, so fields and samples read before the failure remain in this
       * builder.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        TrackedDrivingInfoList parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (TrackedDrivingInfoList) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bits 0x01 to 0x04 are presence bits as in the message; 0x08 means theTRD_ is a private
       * mutable ArrayList this builder may change in place.
       */
      private int bitField0_;
      
      public boolean hasTripIdentifier() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public int getTripIdentifier() {
        return tripIdentifier_;
      }
      /**
       * Bit 0x01; setting 0 still marks the field present and satisfies isInitialized.
       */
      public Builder setTripIdentifier(int value) {
        bitField0_ |= 0x00000001;
        tripIdentifier_ = value;
        onChanged();
        return this;
      }
      public Builder clearTripIdentifier() {
        bitField0_ = (bitField0_ & ~0x00000001);
        tripIdentifier_ = 0;
        onChanged();
        return this;
      }
      
      // required int32 trip_identifier = 1;
      private int tripIdentifier_ ;
      
      // required string vidcode = 2;
      private java.lang.Object vidcode_ = "";
      public boolean hasVidcode() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public java.lang.String getVidcode() {
        java.lang.Object ref = vidcode_;
        if (!(ref instanceof java.lang.String)) {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            vidcode_ = s;
          }
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      public com.google.protobuf.ByteString
          getVidcodeBytes() {
        java.lang.Object ref = vidcode_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          vidcode_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * Null throws a NullPointerException before the bit is touched, so a failed call leaves the
       * builder unchanged.
       */
      public Builder setVidcode(
          java.lang.String value) {
        if (value == null) {
  throw new NullPointerException();
}
bitField0_ |= 0x00000002;
        vidcode_ = value;
        onChanged();
        return this;
      }
      /**
       * Takes the default instance's value and clears the bit, so hasVidcode is false and build
       * fails until a value is set again.
       */
      public Builder clearVidcode() {
        bitField0_ = (bitField0_ & ~0x00000002);
        vidcode_ = getDefaultInstance().getVidcode();
        onChanged();
        return this;
      }
      /**
       * Stores the bytes without checking UTF-8; getVidcode decodes them later and keeps them as
       * bytes if they are not valid UTF-8.
       */
      public Builder setVidcodeBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
  throw new NullPointerException();
}
bitField0_ |= 0x00000002;
        vidcode_ = value;
        onChanged();
        return this;
      }
      
      // required string phone_number = 3;
      private java.lang.Object phoneNumber_ = "";
      public boolean hasPhoneNumber() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public java.lang.String getPhoneNumber() {
        java.lang.Object ref = phoneNumber_;
        if (!(ref instanceof java.lang.String)) {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            phoneNumber_ = s;
          }
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      public com.google.protobuf.ByteString
          getPhoneNumberBytes() {
        java.lang.Object ref = phoneNumber_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          phoneNumber_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * Same rules as setVidcode, on bit 0x04.
       */
      public Builder setPhoneNumber(
          java.lang.String value) {
        if (value == null) {
  throw new NullPointerException();
}
bitField0_ |= 0x00000004;
        phoneNumber_ = value;
        onChanged();
        return this;
      }
      public Builder clearPhoneNumber() {
        bitField0_ = (bitField0_ & ~0x00000004);
        phoneNumber_ = getDefaultInstance().getPhoneNumber();
        onChanged();
        return this;
      }
      /**
       * Same rules as setVidcodeBytes, on bit 0x04.
       */
      public Builder setPhoneNumberBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
  throw new NullPointerException();
}
bitField0_ |= 0x00000004;
        phoneNumber_ = value;
        onChanged();
        return this;
      }
      
      // repeated .tutorial.TrackedDrivingInfo theTRD = 4;
      private java.util.List<TrackedDrivingInfo> theTRD_ =
        java.util.Collections.emptyList();
    
      
      // Copies the list into a mutable ArrayList on first modification.
      private void ensureTheTRDIsMutable() {
        // Copying while bit 0x08 is clear protects lists this builder does not own: the shared
        // empty list, a list taken over from another message by mergeFrom, or a list already
        // handed to a built message.
        if (!((bitField0_ & 0x00000008) == 0x00000008)) {
          theTRD_ = new java.util.ArrayList<TrackedDrivingInfo>(theTRD_);
          bitField0_ |= 0x00000008;
         }
      }

      /**
       * Null in plain-list mode; once getTheTRDFieldBuilder sets it, it owns the elements and
       * theTRD_ is null.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          TrackedDrivingInfo, TrackedDrivingInfo.Builder, TrackedDrivingInfoOrBuilder> theTRDBuilder_;
      
      /**
       * In list mode the list is wrapped unmodifiable so callers cannot bypass
       * ensureTheTRDIsMutable and change a list this builder shares.
       */
      public java.util.List<TrackedDrivingInfo> getTheTRDList() {
        if (theTRDBuilder_ == null) {
          return java.util.Collections.unmodifiableList(theTRD_);
        } else {
          return theTRDBuilder_.getMessageList();
        }
      }
      public int getTheTRDCount() {
        if (theTRDBuilder_ == null) {
          return theTRD_.size();
        } else {
          return theTRDBuilder_.getCount();
        }
      }
      public TrackedDrivingInfo getTheTRD(int index) {
        if (theTRDBuilder_ == null) {
          return theTRD_.get(index);
        } else {
          return theTRDBuilder_.getMessage(index);
        }
      }
      /**
       * Replaces the element at index; in list mode list.set throws IndexOutOfBoundsException for
       * an index outside the current size and a null value is rejected first.
       */
      public Builder setTheTRD(
          int index, TrackedDrivingInfo value) {
        if (theTRDBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureTheTRDIsMutable();
          theTRD_.set(index, value);
          onChanged();
        } else {
          theTRDBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * The nested builder is built right away, so it needs its six required fields or build
       * throws; later changes to builderForValue do not reach this list.
       */
      public Builder setTheTRD(
          int index, TrackedDrivingInfo.Builder builderForValue) {
        if (theTRDBuilder_ == null) {
          ensureTheTRDIsMutable();
          theTRD_.set(index, builderForValue.build());
          onChanged();
        } else {
          theTRDBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      public Builder addTheTRD(TrackedDrivingInfo value) {
        if (theTRDBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureTheTRDIsMutable();
          theTRD_.add(value);
          onChanged();
        } else {
          theTRDBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * Inserts at index and shifts later elements right; an index equal to the count appends.
       */
      public Builder addTheTRD(
          int index, TrackedDrivingInfo value) {
        if (theTRDBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureTheTRDIsMutable();
          theTRD_.add(index, value);
          onChanged();
        } else {
          theTRDBuilder_.addMessage(index, value);
        }
        return this;
      }
      public Builder addTheTRD(
          TrackedDrivingInfo.Builder builderForValue) {
        if (theTRDBuilder_ == null) {
          ensureTheTRDIsMutable();
          theTRD_.add(builderForValue.build());
          onChanged();
        } else {
          theTRDBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addTheTRD(
          int index, TrackedDrivingInfo.Builder builderForValue) {
        if (theTRDBuilder_ == null) {
          ensureTheTRDIsMutable();
          theTRD_.add(index, builderForValue.build());
          onChanged();
        } else {
          theTRDBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Makes the list mutable first, then appends every element through the base builder's addAll
       * helper.
       */
      public Builder addAllTheTRD(
          java.lang.Iterable<? extends TrackedDrivingInfo> values) {
        if (theTRDBuilder_ == null) {
          ensureTheTRDIsMutable();
          super.addAll(values, theTRD_);
          onChanged();
        } else {
          theTRDBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * List mode returns to the shared empty list and drops bit 0x08; field-builder mode empties
       * the field builder, which stays in use.
       */
      public Builder clearTheTRD() {
        if (theTRDBuilder_ == null) {
          theTRD_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000008);
          onChanged();
        } else {
          theTRDBuilder_.clear();
        }
        return this;
      }
      /**
       * Removing from a list the builder does not own first copies it, so a message built earlier
       * keeps all its elements.
       */
      public Builder removeTheTRD(int index) {
        if (theTRDBuilder_ == null) {
          ensureTheTRDIsMutable();
          theTRD_.remove(index);
          onChanged();
        } else {
          theTRDBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Switches the builder into field-builder mode, even if the caller only reads; edits made
       * through the returned nested builder appear in the next build.
       */
      public TrackedDrivingInfo.Builder getTheTRDBuilder(
          int index) {
        return getTheTRDFieldBuilder().getBuilder(index);
      }
      public TrackedDrivingInfoOrBuilder getTheTRDOrBuilder(
          int index) {
        if (theTRDBuilder_ == null) {
          return theTRD_.get(index);  } else {
          return theTRDBuilder_.getMessageOrBuilder(index);
        }
      }
      public java.util.List<? extends TrackedDrivingInfoOrBuilder> 
           getTheTRDOrBuilderList() {
        if (theTRDBuilder_ != null) {
          return theTRDBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(theTRD_);
        }
      }
      /**
       * Appends a builder that starts from the default sample with no fields set; it must be
       * filled in before build can succeed.
       */
      public TrackedDrivingInfo.Builder addTheTRDBuilder() {
        return getTheTRDFieldBuilder().addBuilder(
            TrackedDrivingInfo.getDefaultInstance());
      }
      public TrackedDrivingInfo.Builder addTheTRDBuilder(
          int index) {
        return getTheTRDFieldBuilder().addBuilder(
            index, TrackedDrivingInfo.getDefaultInstance());
      }
      public java.util.List<TrackedDrivingInfo.Builder> 
           getTheTRDBuilderList() {
        return getTheTRDFieldBuilder().getBuilderList();
      }
      // Switches from the plain list to a RepeatedFieldBuilder on first use.
      private com.google.protobuf.RepeatedFieldBuilder<
          TrackedDrivingInfo, TrackedDrivingInfo.Builder, TrackedDrivingInfoOrBuilder>     
          getTheTRDFieldBuilder() {
        // The current list is passed together with a flag telling whether this builder owns it
        // (bit 0x08), so the field builder knows whether it must copy before changing it; theTRD_
        // is then nulled so list-mode code cannot reach it.
        if (theTRDBuilder_ == null) {
          theTRDBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              TrackedDrivingInfo, TrackedDrivingInfo.Builder, TrackedDrivingInfoOrBuilder>(
                  theTRD_,
                  ((bitField0_ & 0x00000008) == 0x00000008),
                  getParentForChildren(),
                  isClean());
          theTRD_ = null;
        }
        return theTRDBuilder_;
      }
      
      // @@protoc_insertion_point(builder_scope:tutorial.TrackedDrivingInfoList)
    }
    
    static {
      defaultInstance = new TrackedDrivingInfoList(true);
      defaultInstance.initFields();
    }
 
    // @@protoc_insertion_point(class_scope:tutorial.TrackedDrivingInfoList)
  }
  
  /**
   * Read-only view implemented by both TrackedDrivingInfoList and its Builder, so code that only
   * reads can accept either.
   */
  public interface TrackedDrivingInfoListOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    // required int32 trip_identifier = 1;
    boolean 
        hasTripIdentifier();
    /**
     * Returns 0 when unset; hasTripIdentifier tells whether a value was set.
     */
    int getTripIdentifier();
    
    // required string vidcode = 2;
    boolean hasVidcode();
    java.lang.String getVidcode();
    com.google.protobuf.ByteString
        getVidcodeBytes();
    
    // required string phone_number = 3;
    boolean hasPhoneNumber();
    java.lang.String getPhoneNumber();
    com.google.protobuf.ByteString
        getPhoneNumberBytes();
    
    // repeated .tutorial.TrackedDrivingInfo theTRD = 4;
    java.util.List<TrackedDrivingInfo> 
        getTheTRDList();
    /**
     * In the message, and in the Builder's list mode, an index outside 0 to getTheTRDCount()-1
     * throws IndexOutOfBoundsException.
     */
    TrackedDrivingInfo getTheTRD(int index);
    int getTheTRDCount();
    java.util.List<? extends TrackedDrivingInfoOrBuilder> 
        getTheTRDOrBuilderList();
    TrackedDrivingInfoOrBuilder getTheTRDOrBuilder(
        int index);
  }

  /**
   * Read-only view implemented by both TrackedDrivingInfo and its Builder, so code that only reads
   * can accept either.
   */
  public interface TrackedDrivingInfoOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    // required double lon = 1;
    boolean hasLon();
    /**
     * Every getter here returns 0 for an unset field; the paired has method tells whether a value
     * was actually set.
     */
    double getLon();
    
    // required double lat = 2;
    boolean hasLat();
    double getLat();
    
    // required double alt = 3;
    boolean hasAlt();
    double getAlt();
    
    // required int64 gpstime = 4;
    boolean hasGpstime();
    long getGpstime();
    
    // required int32 rpm = 5;
    boolean hasRpm();
    int getRpm();
    
    // required int32 speed = 6;
    boolean hasSpeed();
    int getSpeed();
    
    // optional int32 sudden_mark = 7;
    boolean hasSuddenMark();
    int getSuddenMark();
    
    // optional int32 other_mark = 8;
    boolean hasOtherMark();
    int getOtherMark();
  }
}
