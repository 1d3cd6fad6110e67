/*
 * Builds GetGeoFencesWithVisibility objects by resolving a GeoFenceRepository and a
 * SessionRepository from providers and passing both to its constructor. get resolves both
 * providers and constructs a new instance on every call. create wraps the constructor, and
 * newInstance accepts already resolved repositories so code that holds them can skip the
 * providers.
 */
package com.jalberix.wialon.domain.interactor.geofence;

import com.jalberix.wialon.domain.repository.GeoFenceRepository;
import com.jalberix.wialon.domain.repository.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetGeoFencesWithVisibility_Factory implements Factory<GetGeoFencesWithVisibility> {
  private final Provider<GeoFenceRepository> geoFenceRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  public GetGeoFencesWithVisibility_Factory(
      Provider<GeoFenceRepository> geoFenceRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.geoFenceRepositoryProvider = geoFenceRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public GetGeoFencesWithVisibility get() {
    // The geofence repository is resolved before the session repository, matching the
    // constructor's parameter order.
    return newInstance(geoFenceRepositoryProvider.get(), sessionRepositoryProvider.get());
  }

  public static GetGeoFencesWithVisibility_Factory create(
      Provider<GeoFenceRepository> geoFenceRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new GetGeoFencesWithVisibility_Factory(geoFenceRepositoryProvider, sessionRepositoryProvider);
  }

  public static GetGeoFencesWithVisibility newInstance(GeoFenceRepository geoFenceRepository,
      SessionRepository sessionRepository) {
    return new GetGeoFencesWithVisibility(geoFenceRepository, sessionRepository);
  }
}
