/*
 * Shows the replacement history of one consumable item for the selected vehicle, and lets the user
 * edit that item or mark it as replaced. The item is chosen through static fields set by
 * setRepairItem, so every instance shares the same title, period, code and remaining value. Each
 * resume or navigator update runs updateView. It loads the selected vehicle and its device, starts
 * a total-distance query, and then lets initView fetch the item's records on a worker thread. Each
 * record is written to the local database and timeline, and one table row per record is posted to
 * the UI thread. Marking the item replaced sends a command to the server and then reruns initView
 * to fetch the records again.
 */
package kr.co.telvovo.viewcar.supply;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.db.SQLHelper;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;
import kr.co.telvovo.viewcar.vmodel.ItemHstrVO;
import kr.co.telvovo.viewcar.vmodel.ItemVO;
import kr.co.telvovo.viewcar.vmodel.VehicleClinicVO;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class SupplyRecord extends FragmentNavigatorChild implements View.OnClickListener{
    public static final String fTAG="SUPPLY_RECORD";
    private MVehicleInfo mInfo;

    /**
     * The device bound to the selected vehicle. It is set in setSelectedVehicle and read on worker
     * threads by initView, updateTotalDistance and the replace-done handler, so setSelectedVehicle
     * has to run before them.
     */
    MVIDevice mDevice;
    private ViewGroup mContentTable; // 대상차량의 등록이력이 표시되는 테이블
    private ImageButton btnReplaceDone;

    /**
     * These statics are shared by all instances and set through setRepairItem. itemPeriodic and
     * itemCode hold numeric text, because initView and onClick pass them to Integer.parseInt.
     */
    public static String itemTitle;
    public static String itemPeriodic;
    public static String itemCode;
    // The item's remaining value, passed to the modify screen's slider; -1 when not known.
    public static int itemValue = -1;


    private String mDistanceFormat;
    /**
     * Static flag that onCreateView sets to true, both here and in V2_SupplyItemAdd.
     */
    public static boolean mSupplyDetailEnter = false;
    private String corpCd = "C000000";
    /**
     * Device code copied in setSelectedVehicle; initView stores it with each record written to the
     * local database.
     */
    String mVidcode;
    public static SupplyRecord newInstance() {
        SupplyRecord fragment = new SupplyRecord();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.suppy_record, container, false);
        mContentTable = (ViewGroup) view.findViewById(R.id.content);
        btnReplaceDone = (ImageButton)view.findViewById(R.id.btn_replace_done);
        btnReplaceDone.setOnClickListener(this);
        view.findViewById(R.id.supply_item_modify).setOnClickListener(this);
        // Starts the table with a single placeholder row that shows the no-record message.
        // initView removes it once records arrive.
        View row = getActivity().getLayoutInflater().inflate(R.layout.v2_view_table_row_t,  mContentTable, false);
        ((TextView) row.findViewById(R.id.text_1)).setText(getResources().getString(R.string.no_supply_record));
        mContentTable.addView(row);
        // Format used for the periodic distance in the header and for the total distance.
        mDistanceFormat = getResources().getString(R.string.distance_integer_format);

        mSupplyDetailEnter = true;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets AppMainActivity.mScreenNum to -1 each time this screen resumes, then reloads the
        // vehicle and the item records.
        AppMainActivity.mScreenNum = -1;
        updateView();
    }


    /**
     * 선택된 자동차를 화면에 표시한다.
     */
    private void setSelectedVehicle(View _view) {

        // Reads the selected vehicle again on every call, so a vehicle chosen elsewhere shows up
        // on the next resume.
        mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
        // Falls back to the fragment's own root view. With no view or no selected vehicle, nothing
        // is loaded, and mDevice and mVidcode keep their earlier values (null on the first call).
        View view = _view != null? _view:getView();

        if(view != null && mInfo!=null) {
            VIDSharedPreference theShared = VIDSharedPreference.getInstance(getActivity());
            mDevice = theShared.getVIDeviceByVehicleID(mInfo.id);
            mVidcode =  mDevice.getVidecode();

            MVehicleInfo mVehicle = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
            getActivity().getSharedPreferences(mVehicle.getPlatename(), Context.MODE_PRIVATE);
            // Must run after mInfo and mDevice are set, because updateTotalDistance reads both.
            // The query runs on a worker thread and yields -1 when it cannot get a value.
            final TextView distance = (TextView)view.findViewById(R.id.distance);
            // The distance query is a blocking network call, so it cannot run on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int value = updateTotalDistance();
                    final Activity activity = getActivity();
                    // The fragment may detach while the query runs; getActivity then returns null
                    // and the result is dropped.
                    if (activity == null) {
                        return;
                    }
                    // TextViews may only be changed on the UI thread, so the formatted result is
                    // posted back to it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            distance.setText(String.format(mDistanceFormat, value));
                        }
                    });
                }
            }).start();
        }
    }
    /**
     * Fills the header with the item's title and periodic distance. Then, if a vehicle is loaded
     * and itemCode is not empty, it fetches the item's records in the background and rebuilds the
     * table from them.
     */
    private void initView() {
        if (itemTitle != null && this.getView() != null) {
            // An empty title leaves the header as it is. Otherwise itemPeriodic is parsed as an
            // int and shown through the distance format.
            if (!itemTitle.equals("")) {
                ((TextView) this.getView().findViewById(R.id.repair_item)).setText(itemTitle);
                ((TextView) this.getView().findViewById(R.id.periodic)).setText(String.format(mDistanceFormat, Integer.parseInt(itemPeriodic)));
            }
        }
        if(mInfo != null && !"".equals(itemCode)) {
            Thread runThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    OnceMQTTComms theNetworkService = new OnceMQTTComms((activity.getApplicationContext()));

                    // Without a usable network, only a long toast is shown and the table keeps its
                    // current rows.
                    if(theNetworkService.isUsableNetwork(activity)) {
                        String vidcode = mDevice.getVidecode();
                        String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(activity.getApplicationContext());
                        String plateNumber = mInfo.getPlatename();
                        VehicleClinicVO.getFieldName(Integer.parseInt(itemCode));
                        List<ItemHstrVO> mRecords = null;

                        try {
                            // Any of the listed exceptions is printed and leaves mRecords null, so
                            // the table is left as it was.
                            mRecords = theNetworkService.getExchangeableItemRecords(vidcode, PhoneNumber, plateNumber, itemCode);
                        } catch (JsonGenerationException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (MqttPersistenceException e) {
                            e.printStackTrace();
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }

                        if (mRecords != null) {
                            // The row posts below follow this one, and runnables posted from one
                            // thread run on the UI thread in posting order. So the placeholder or
                            // old rows are removed before the new rows are added.
                            if(mContentTable.getChildCount() != 0) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mContentTable.removeAllViews();
                                    }
                                });
                            }

                            int miLast = mRecords.size();
                            for (int i = 0; i < miLast; i++) {
                                final ItemHstrVO mExRecord = mRecords.get(i);
                                // True only for the final record. For example, with 3 records, i =
                                // 2 gives last = true.
                                final boolean last = i + 1 == miLast ? true : false;
                                SQLHelper sqlHelper = new SQLHelper(activity);

                                // The device language picks between the Korean and English item
                                // names, for both the stored status and the displayed row.
                                Locale systemLocale = activity.getResources().getConfiguration().locale;
                                String strLanguage = systemLocale.getLanguage();

                                if(strLanguage.equals("ko")) {
                                    String status = "";
                                    // Builds the status text. An empty original name means the
                                    // item was added. The same name and the same value means it
                                    // was replaced. Anything else means it was modified. For
                                    // example, an original name "" and a new name "Oil" give "Oil"
                                    // followed by the add suffix.
                                    if(mExRecord.getOrgItemNm().equals("")) {
                                        status = mExRecord.getNewItemNm() + activity.getString(R.string.replace_supply_add);
                                    } else if(mExRecord.getOrgItemNm().equals(mExRecord.getNewItemNm()) && (mExRecord.getOrgValue() == mExRecord.getNewValue())) {
                                        if(mExRecord.getOrgItemNm().equals(mExRecord.getNewItemNm()) && mExRecord.getOrgValue() == mExRecord.getNewValue()) {
                                            status = mExRecord.getOrgItemNm() + activity.getString(R.string.replace_supply_done);
                                        } else {
                                            status = mExRecord.getOrgItemNm() + activity.getString(R.string.replace_supply_done);
                                        }
                                    } else {
                                        status = mExRecord.getOrgItemNm() + activity.getString(R.string.replace_supply_modify);
                                    }
                                    // Each record is written with its registration date, the
                                    // current item's code, title and period, its original value,
                                    // the status and the device code.
                                    sqlHelper.updateSupplyItem(mExRecord.getRegDate(), itemCode, itemTitle, itemPeriodic, mExRecord.getOrgValue(), status, mVidcode);
                                } else {
                                    // Same status rules as the Korean branch, but using the
                                    // English names. The add case takes the new English name, and
                                    // the other cases take the original English name.
                                    String status = "";
                                    if(mExRecord.getOrgItemNm().equals("")) {
                                        status = mExRecord.getNewItemNmEn() + activity.getString(R.string.replace_supply_add);
                                    } else if(mExRecord.getOrgItemNm().equals(mExRecord.getNewItemNm()) && (mExRecord.getOrgValue() == mExRecord.getNewValue())) {
                                        if(mExRecord.getOrgItemNm().equals(mExRecord.getNewItemNm()) && mExRecord.getOrgValue() == mExRecord.getNewValue()) {
                                            status = mExRecord.getOrgItemNmEn() + activity.getString(R.string.replace_supply_done);
                                        } else {
                                            status = mExRecord.getOrgItemNmEn() + activity.getString(R.string.replace_supply_done);
                                        }
                                    } else {
                                        status = mExRecord.getOrgItemNmEn() + activity.getString(R.string.replace_supply_modify);
                                    }
                                    sqlHelper.updateSupplyItem(mExRecord.getRegDate(), itemCode, itemTitle, itemPeriodic, mExRecord.getOrgValue(), status, mVidcode);
                                }

                                // Logs a timeline entry at the record's registration date.
                                sqlHelper.insertTimeline(mExRecord.getRegDate(), 3, 0, 0, 0);
                                // Each record posts its own row. mExRecord and last are fresh
                                // final copies in every iteration, so each runnable adds its own
                                // record.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LayoutInflater inflater = activity.getLayoutInflater();

                                        if(strLanguage.equals("ko")) {
                                            // Rows show the record's original value and original
                                            // item name.
                                            addRow(inflater, (ViewGroup) getView(), mExRecord.getRegDate(), mExRecord.getOrgValue(), mExRecord.getOrgItemNm(), last);
                                        } else {
                                            addRow(inflater, (ViewGroup) getView(), mExRecord.getRegDate(), mExRecord.getOrgValue(), mExRecord.getOrgItemNmEn(), last);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(activity, R.string.cant_use_data_network, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        });
                    }
                }
            });
            runThread.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.supply_item_modify:
                // Opens the modify screen with the shared item fields. itemPeriodic is parsed as
                // an int here, and itemValue is passed as is (-1 when not known).
                V2_SupplyItemModify supply_item_modify = V2_SupplyItemModify.newInstance();
                supply_item_modify.setItemData(itemTitle, itemCode, Integer.parseInt(itemPeriodic), itemValue);
                pushFragment(supply_item_modify, true);
                break;
            case R.id.btn_replace_done:
                // Asks for confirmation first. Only the yes listener does any work; the no
                // listener's body is empty.
                Tools.showYesNoDialog(getActivity(),
                        itemTitle + " " + getString(R.string.supply_replacement),
                        itemTitle + getString(R.string.supply_replacement_message),
                        R.string.yes, R.string.no,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the same guard as initView: a loaded vehicle and an
                                // itemCode that is not empty.
                                if(mInfo != null && !"".equals(itemCode)) {
                                    Thread runThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final Activity activity = getActivity();
                                            if (activity == null) {
                                                return;
                                            }
                                            OnceMQTTComms theNetworkService = new OnceMQTTComms((activity.getApplicationContext()));
                                            if(theNetworkService.isUsableNetwork(activity)) {
                                                String vidcode = mDevice.getVidecode();
                                                String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(activity.getApplicationContext());
                                                String plateNumber = mInfo.getPlatename();

                                                try {
                                                    ItemVO itemVo = new ItemVO();
                                                    // Sends command 3 with only the item index set.
                                                    // V2_SupplyItemAdd sends command 1 when it adds a
                                                    // new item.
                                                    itemVo.setCmd(3);
                                                    itemVo.setItemIdx(itemCode);
                                                    theNetworkService.updateExchangeableItemStatus(itemVo, vidcode, PhoneNumber, plateNumber);
                                                } catch (JsonGenerationException e) {
                                                    e.printStackTrace();
                                                } catch (JsonMappingException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                } catch (MqttPersistenceException e) {
                                                    e.printStackTrace();
                                                } catch (MqttException e) {
                                                    e.printStackTrace();
                                                }

                                                // Runs whether or not the update threw. It resets
                                                // itemValue to -1 and calls initView to fetch the
                                                // records again.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        itemValue = -1;
                                                        initView();
                                                    }
                                                });
                                            } else {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast toast = Toast.makeText(activity, R.string.cant_use_data_network, Toast.LENGTH_LONG);
                                                        toast.show();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    runThread.start();
                                }

                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }
                );
                break;
        }
    }

    /**
     * Inflates a three-column row: date, distance and item name. The distance is divided by 1000
     * with integer division and shown with grouping, so 12345678 becomes 12345 and is shown as
     * 12,345km in an English locale.
     */
    private void addRow(LayoutInflater inflater, ViewGroup parent, String dateTime, int distance, String agent, boolean isLast) {
        View row = inflater.inflate(R.layout.view_table_row_t_t_t, mContentTable, false);
        ((TextView) row.findViewById(R.id.text_1)).setText(dateTime);
        ((TextView) row.findViewById(R.id.text_2)).setText(String.format("%,dkm", distance / 1000));
        ((TextView) row.findViewById(R.id.text_3)).setText(agent);
        ((TextView) row.findViewById(R.id.text_3)).setLines(2);

        // Tags the row with its index in the table, taken before the row is added, so the first
        // row gets 0. Clicks on a row go to this fragment's onClick.
        row.setTag(R.id.table_row, mContentTable.getChildCount());
        row.setOnClickListener(this);

        mContentTable.addView(row);
    }

    /**
     * Must be called before this screen is shown, because initView and onClick read these statics.
     * It resets itemValue to -1 for the new item.
     */
    public void setRepairItem(String _itemTitle, String _itemPeriodic, String _itemCode) {
        itemTitle = _itemTitle;
        itemPeriodic = _itemPeriodic;
        itemCode  = _itemCode;
        itemValue = -1;
    }

    @Override
    public void onUpdateView() {
        super.onUpdateView();
        updateView();
    }

    /**
     * The order matters. setSelectedVehicle sets mInfo and mDevice, and initView's guard and
     * worker thread read both.
     */
    private void updateView() {
        setSelectedVehicle(null);
        initView();
    }

    /**
     * Blocking network call that must run off the UI thread, as setSelectedVehicle does. It
     * returns -1 when the fragment is detached, when the network is not usable, or when one of the
     * listed exceptions is caught.
     */
    public int updateTotalDistance() {
        int distance = -1;
        // Read once: this runs on a worker thread, where the fragment may be detached meanwhile.
        final Activity activity = getActivity();
        if (activity != null) {
            if (activity.getApplicationContext() != null) {
                VIDSharedPreference.getInstance(activity.getApplicationContext());
                OnceMQTTComms theNetworkService = new OnceMQTTComms((activity.getApplicationContext()));
                if (theNetworkService.isUsableNetwork(activity)) {
                    String vidcode = mDevice.getVidecode();
                    String PhoneNumber = V2PersonalPrefer.getMyPhoneNumber(activity.getApplicationContext());
                    String plateNumber = mInfo.getPlatename();

                    try {
                        // On success, the server's value replaces the initial -1.
                        distance = theNetworkService.getTotalDistance(vidcode, PhoneNumber, plateNumber);

                    } catch (JsonGenerationException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (MqttPersistenceException e) {
                        e.printStackTrace();
                    } catch (MqttException e) {
                        e.printStackTrace();

                    }
                }
            }
        }
        return distance;
    }

}
