/*
 * Implements the generated ProxyHostsApi interface under the /api prefix, turning each call into
 * one ProxyHostApiService call wrapped in a 200 ResponseEntity. RequestFilter lets every /api/
 * path skip its session checks, and no method here catches exceptions.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.Api.ServiceTier.ProxyHostApiService;
import com.renmerix.EndPointMonitor.external.interfaces.ProxyHostsApi;
import com.renmerix.EndPointMonitor.external.models.GeneralSuccess;
import com.renmerix.EndPointMonitor.external.models.ProxyHost;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every route from the interface gains this prefix, which puts it on the path RequestFilter passes
 * through without a session check.
 */
@RequestMapping("/api")
@RestController
@Log4j2

public class ProxyHostApiController implements ProxyHostsApi {

  //<editor-fold desc="Injected values">

  @Autowired ProxyHostApiService proxyService;

  //</editor-fold>

  @Override
  public ResponseEntity<List<ProxyHost>> listProxies(Integer page, String search) throws Exception {
    return new ResponseEntity<>(proxyService.fetchProxyHosts(page, search), HttpStatus.OK);
  }

  @Override
  public ResponseEntity<ProxyHost> getProxyHost(Integer id) throws Exception {
    return new ResponseEntity<>(proxyService.getProxyHostById(id), HttpStatus.OK);
  }

  @Override
  public ResponseEntity<ProxyHost> addProxy(ProxyHost proxyHost) throws Exception {
    // Returns whatever ProxyHost the service gives back, not the request object.
    return new ResponseEntity<>(proxyService.createProxyHost(proxyHost), HttpStatus.OK);
  }

  @Override
  public ResponseEntity<ProxyHost> updateProxy(ProxyHost proxyHost) throws Exception {
    return new ResponseEntity<>(proxyService.updateProxyHost(proxyHost), HttpStatus.OK);
  }

  @Override
  public ResponseEntity<GeneralSuccess> removeProxy(Integer id) throws Exception {
    // The success body is built only after removeProxyHost returns without throwing; an exception
    // skips it.
    proxyService.removeProxyHost(id);
    return new ResponseEntity<>(new GeneralSuccess().success(true), HttpStatus.OK);
  }

}
