/*
 * Shows and edits the IP settings of the first available Ethernet interface through the platform
 * EthernetManager, in either DHCP or static mode. onCreate obtains the manager, registers an
 * availability listener and either builds the form with setupUi or shows a not-available message;
 * the listener later switches between those two states on the main thread. Text watchers and the
 * mode spinner call isValid to enable or disable Save, and Save builds an IpConfiguration from the
 * form and writes it back for the same interfaceName that setupUi chose.
 */
package com.dortarix.ethernetmanager;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.EthernetManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dortarix.ethernetmanager.databinding.ActivityMainBinding;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

public class MainActivity extends AppCompatActivity {

    /**
     * View binding inflated in onCreate; every handler reads form fields through it, so it must
     * exist before setupUi or any listener runs.
     */
    private ActivityMainBinding binding;
    /**
     * Stays null if getSystemService throws in onCreate, which is why onDestroy checks it before
     * removing the listener.
     */
    private EthernetManager ethernetManager;

    /**
     * Set by setupUi to the first name from getAvailableInterfaces and reused by Save, so the
     * config that is read and the config that is written belong to the same interface.
     */
    private String interfaceName;
    /**
     * True when the launching intent carries the "dialog" extra; it selects the dialog theme and
     * makes Save close the activity without a confirmation.
     */
    private boolean isDialog = false;
    /**
     * Last known availability; onCreate seeds it, and the listener compares against it so the UI
     * is rebuilt only when the state actually flips.
     */
    private boolean isAvailable;
    private final EthernetManager.Listener listener = new EthernetManager.Listener() {
        @Override
        public void onAvailabilityChanged(String iface, boolean isAvailable) {
            // Repeated callbacks with an unchanged state are ignored, so the form is not rebuilt
            // and its fields are not reset.
            if(MainActivity.this.isAvailable != isAvailable) {
                MainActivity.this.isAvailable = isAvailable;
                // The view changes below are posted to the main looper so they run on the UI
                // thread whatever thread delivers this callback.
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                if(MainActivity.this.isAvailable) {
                                    setupUi();
                                } else {
                                    noAdapterFound();
                                }
                            }
                        });
            }
        }
    };

    /**
     * Shows only the not-available text; the mode and field views are made INVISIBLE rather than
     * GONE, so the layout keeps their space.
     */
    private void noAdapterFound() {
        findViewById(R.id.textNotAvailable).setVisibility(View.VISIBLE);
        findViewById(R.id.textIp).setVisibility(View.INVISIBLE);
        findViewById(R.id.spinnerMode).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutStatic).setVisibility(View.INVISIBLE);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the extra and the theme are read before inflation, so the chosen theme applies to
        // the inflated views.
        if (getIntent() != null)
            isDialog = getIntent().getBooleanExtra("dialog", false);
        if (isDialog)
            setTheme(R.style.Theme_EthernetManager_Dialog);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setTranslucent(true);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The hidden-API bypass library exempts hidden API signatures that match the given
            // prefix, so the EthernetManager calls that follow are not blocked on P and later.
            HiddenApiBypass.addHiddenApiExemptions("L");
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        binding.textVersion.setText(String.format("v%s", "1.0.0"));

        binding.buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The current configuration is fetched and modified in place, so any fields
                    // not touched below keep their stored values.
                    IpConfiguration conf = ethernetManager.getConfiguration(interfaceName);
                    if ("DHCP".equals(binding.spinnerMode.getSelectedItem().toString())) {
                        conf.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
                    } else {
                        ArrayList<InetAddress> dnsServers = new ArrayList<InetAddress>();
                        // DNS 1 is always added, while DNS 2 is added only when it is non-empty
                        // and matches the IPv4 pattern, so a blank or malformed second server is
                        // silently dropped.
                        dnsServers.add(InetAddress.getByName(binding.editDns1.getEditableText().toString()));
                        String dns2 = binding.editDns2.getEditableText().toString();
                        if (!TextUtils.isEmpty(dns2) && Patterns.IP_ADDRESS.matcher(dns2).matches())
                            dnsServers.add(InetAddress.getByName(dns2));
                        conf.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
                        // A prefix that is not a number, or an address that cannot be resolved,
                        // throws here; the catch below reports it and nothing is written.
                        conf.setStaticIpConfiguration(new StaticIpConfiguration.Builder()
                                .setIpAddress(new LinkAddress(
                                        InetAddress.getByName(binding.editIpAddress.getEditableText().toString()),
                                        Integer.parseInt(binding.editPrefix.getEditableText().toString()))
                                )
                                .setGateway(InetAddress.getByName(binding.editGateway.getEditableText().toString()))
                                .setDnsServers(dnsServers)
                                .build());
                        Log.i("STATIC", "save: " + conf.getStaticIpConfiguration());
                    }

                    // The modified configuration is written back only after every parse has
                    // succeeded, so a failure leaves the interface unchanged.
                    ethernetManager.setConfiguration(interfaceName, conf);
                    if (isDialog)
                        finish();
                    else
                        new AlertDialog.Builder(MainActivity.this)
                                .setMessage("Configuration successfully applied")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("Error")
                            .setMessage("Configuration not applied!\n" + e.getMessage())
                            .setPositiveButton("OK", null).show();
                }
            }
        });

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Save starts disabled; a text watcher or the spinner's selection callback re-evaluates it
        // through isValid.
        binding.buttonSave.setEnabled(false);

        try {
            ethernetManager = (EthernetManager) getSystemService(ETHERNET_SERVICE);
            // The form needs at least one interface name, because setupUi indexes element 0 of
            // this array.
            if(ethernetManager.isAvailable() && ethernetManager.getAvailableInterfaces().length != 0) {
                isAvailable = true;
                setupUi();
            } else {
                isAvailable = false;
                noAdapterFound();
            }
            // The listener is registered in both branches, so the screen can recover when an
            // adapter appears later.
            ethernetManager.addListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupUi() {
        // Only the address watcher asks isValid to fill the gateway, prefix and DNS defaults, so
        // typing an address pre-fills those fields when they are empty.
        binding.editIpAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                binding.buttonSave.setEnabled(isValid(true, true, true));
            }
        });

        binding.editGateway.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The gateway and prefix watchers only re-validate, so clearing either of them
                // does not bring a default back.
                binding.buttonSave.setEnabled(isValid(false, false, false));
            }
        });


        binding.editPrefix.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                binding.buttonSave.setEnabled(isValid(false, false, false));
            }
        });

        binding.editDns1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The DNS watcher may refill DNS 1 with the default when it is emptied in static
                // mode.
                binding.buttonSave.setEnabled(isValid(false, false, true));
            }
        });

        // The spinner positions matter: setupUi selects 0 for DHCP and 1 for Static, and the
        // strings are compared by value in isValid, Save and onItemSelected.
        String[] spinnerList = {"DHCP", "Static"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, spinnerList);

        binding.spinnerMode.setAdapter(adapter);
        binding.spinnerMode.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String selection = parent.getAdapter().getItem(position).toString();
                        // Static fields are hidden in DHCP mode, and validation is rerun because
                        // isValid skips all checks outside Static.
                        findViewById(R.id.layoutStatic).setVisibility("Static".equals(selection) ? View.VISIBLE : View.INVISIBLE);
                        binding.buttonSave.setEnabled(isValid(false, false, false));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        findViewById(R.id.textNotAvailable).setVisibility(View.GONE);
        findViewById(R.id.textIp).setVisibility(View.VISIBLE);
        findViewById(R.id.spinnerMode).setVisibility(View.VISIBLE);
        // Only the first available interface is managed.
        interfaceName = ethernetManager.getAvailableInterfaces()[0];
        IpConfiguration conf = ethernetManager.getConfiguration(interfaceName);
        // UNASSIGNED is treated like DHCP and clears the static fields.
        if (conf.getIpAssignment() == IpConfiguration.IpAssignment.UNASSIGNED ||
                conf.getIpAssignment() == IpConfiguration.IpAssignment.DHCP) {
            binding.spinnerMode.setSelection(0);
            binding.editPrefix.setText("");
            binding.editGateway.setText("");
            binding.editIpAddress.setText("");
        } else if (conf.getIpAssignment() == IpConfiguration.IpAssignment.STATIC) {
            binding.spinnerMode.setSelection(1);
            StaticIpConfiguration staticConf = conf.getStaticIpConfiguration();
            LinkAddress ipAddress = staticConf.getIpAddress();
            InetAddress gateway = staticConf.getGateway();
            // The fields are filled only when both an address and a gateway are stored; otherwise
            // they keep whatever text they already had.
            if (ipAddress != null && gateway != null) {
                // Prefix and gateway are set before the address, so by the time the address
                // watcher runs they are not empty and are not replaced by defaults.
                binding.editPrefix.setText(String.valueOf(ipAddress.getPrefixLength()));
                binding.editGateway.setText(gateway.toString().substring(1));
                binding.editIpAddress.setText(ipAddress.getAddress().toString().substring(1));

                // If setting the address made its watcher fill DNS 1 with the default, the stored
                // servers overwrite it here.
                List<InetAddress> dnses =  staticConf.getDnsServers();
                if(dnses != null && dnses.size() >= 1) {
                    binding.editDns1.setText(dnses.get(0).toString().substring(1));
                }
                if(dnses != null && dnses.size() >= 2) {
                    binding.editDns2.setText(dnses.get(1).toString().substring(1));
                }
            }
        } else
            Toast.makeText(this, "Unsupported IpAssignment " + conf.getIpAssignment(), Toast.LENGTH_SHORT).show();
    }

    // In static mode, optionally fills empty gateway/prefix/DNS fields with defaults, then validates all of them.
    private boolean isValid(boolean fillGateway, boolean fillPrefix, boolean fillDns) {
        // Outside Static mode the form is always valid, so DHCP can be saved without any field
        // filled in.
        if ("Static".equals(binding.spinnerMode.getSelectedItem().toString())) {
            String ipa = binding.editIpAddress.getEditableText().toString();
            // The address is checked before any defaults are derived, so the substring below
            // always finds a dot in a dotted IPv4 address.
            if (!Patterns.IP_ADDRESS.matcher(ipa).matches())
                return false;

            if (fillGateway && TextUtils.isEmpty(binding.editGateway.getEditableText().toString()))
                binding.editGateway.setText(ipa.substring(0, ipa.lastIndexOf(".")) + ".1");
            if (fillPrefix && TextUtils.isEmpty(binding.editPrefix.getEditableText().toString()))
                binding.editPrefix.setText("24");
            // Each setText here fires that field's own watcher, which calls isValid again before
            // this call goes on.
            if (fillDns && TextUtils.isEmpty(binding.editDns1.getEditableText().toString()))
                binding.editDns1.setText("8.8.8.8");

            String ipg = binding.editGateway.getEditableText().toString();
            if (!Patterns.IP_ADDRESS.matcher(ipg).matches())
                return false;
            String pre = binding.editPrefix.getEditableText().toString();
            if (TextUtils.isEmpty(pre))
                return false;
            try {
                // The prefix only has to parse as an int; its range is not checked here, so an
                // out-of-range value fails later, at LinkAddress in Save.
                Integer.parseInt(pre);
            } catch (NumberFormatException e) {
                return false;
            }

            // DNS 2 is never validated here, because Save accepts or drops it by itself.
            String dns = binding.editDns1.getEditableText().toString();
            if (!Patterns.IP_ADDRESS.matcher(dns).matches())
                return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the manager from calling back into a destroyed activity.
        if (ethernetManager != null)
            ethernetManager.removeListener(listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate simply closes the activity without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
