#!/usr/bin/env python3
"""Writes the hero, HUD and stage maps (placeholders) under src/main/resources.

Maps: 2048 x 240 px of 16 px tiles, ground from y 128 (tile flag 1 = solid) on both tile layers,
three drawn layers; the stage rows (the .gls attribute layer) are the hero, two hostages, the
enemies and the exit marker, or the boss. Run from anywhere: python3 src/main/make_resources_play.py
"""
from make_resources import *

I = lambda *v: struct.pack('>%di' % len(v), *v)
FLOOR = 128


def hero_dat(path):
    # frame 0 body, frame 1 body and a sword in front; actions as Player2 names them (34)
    body = (0, 0, 32, 48, -16, -48, -10, -40, 20, 40)
    anims = [[(0, 2)] * 2] * 34
    anims[2] = anims[8] = [(0, 1), (1, 1), (0, 2)]
    for a, n in ((3, 2), (7, 4), (18, 4), (19, 6), (20, 6), (33, 6)):
        anims[a] = [(0, 2)] * n
    sprite_dat(path, [body + (0, 0, 0, 0), body + (0, -40, 40, 40)], anims)


def stage_map(n, rows):
    cells = lambda tile: b''.join(struct.pack('>h', tile if r >= FLOOR // 16 else 0) * 128 for r in range(15))
    out('/Map/ground.glm', I(2, 0, 0) + cells(1) + b'\1')
    out('/Map/empty.glm', I(2, 0, 0) + cells(0) + b'\1')
    out('/Map/ground.gll', cells(0x101))
    out('/Map/shinobi_%d.gls' % n, I(0, len(rows)) + b''.join(I(len(r), *r) for r in rows))
    names = ['empty.glm', 'ground.glm', 'empty.glm', 'ground.gll', 'ground.gll', 'shinobi_%d.gls' % n]
    out('/Map/shinobi_%d.gms' % n, I(4, 16, 16, 128, 15, 1) + utf('tiles.png') + I(6)
        + b''.join(utf('Map\\' + s) for s in names))


def enemy(i, kind, x, layer):
    ai = 5 if kind == 7 else (0, 1, 2, 3, 5, 6, 4)[i % 7]
    if ai < 4:
        return [kind, x, FLOOR, 0, ai, 0, 2, layer, 2, 8] + [[x - 60, FLOOR, x + 60, FLOOR, 10], [120], [40], [30]][ai]
    if ai == 4:
        return [kind, x, FLOOR - 60, 0, 4, layer, 2, x, FLOOR - 60, x - 80, FLOOR - 20, x + 80, FLOOR - 20] + [0] * 12
    return [kind, x, FLOOR, 0, ai, layer, 2, 8]


# stageNumber: exit left x, layer, enemies (ShinobiCanvas.createObject ids) or the boss id
STAGES = {0: (1756, 0, [2, 3, 2, 7, 3, 5, 4]), 9: (1916, 0, [4, 5, 10, 7, 11, 2, 16]),
          13: (1916, 0, [16, 17, 2, 25, 10, 3, 11]), 15: (1836, 0, [11, 16, 5, 17, 25, 7, 10]),
          17: (1952, 1, [3, 4, 10, 16, 17, 5, 2]), 2: 9, 10: 20, 14: 23, 18: 24}

if __name__ == '__main__':
    png('/Map/tiles.png', 32, 16, (90, 70, 40))
    for stage, s in STAGES.items():
        if isinstance(s, int):
            stage_map(stage + 1, [[0, 40, FLOOR, 0, 0, 2, 1, 0, 0, 2048, 0, 0, 0], [s, 400, FLOOR, 2, 100, FLOOR, 8, 8, 0]])
        else:
            exit_x, layer, kinds = s
            hero = [0, 40, FLOOR, 0, layer, 2, 1, 2, 0, 2048, 0, exit_x + 20, FLOOR]
            hostages = [[8, x, FLOOR, 0, 5, layer, 1, 2] for x in (700, 1300)]
            stage_map(stage + 1, [hero] + hostages + [enemy(i, k, 300 + i * 200, layer) for i, k in enumerate(kinds)])
    for name in ('ninjia', 'nvren'):
        png('/Hero/%s.png' % name, 32, 48, (40, 40, 160))
        hero_dat('/Hero/%s.dat' % name)
    png('/Hero/shadow.png', 24, 8, (20, 20, 20))
    # shuriken, hit sparks and magic: 0 once (8 ticks), 1 loop, 2 shuriken, 3 blade, 4 fireball
    png('/Hero/effect.png', 16, 16, (240, 200, 60))
    sprite_dat('/Hero/effect.dat', [(0, 0, 16, 16, -8, -8) + (0,) * 8], [[(0, 1)] * 8] + [[(0, 2)] * 2] * 4)
    # HUD: GameUi.loadImages, ShinobiCanvas.render / initLayers (digit strips: 10 digits and a sign)
    for name, w, h in (('xuehua', 64, 16), ('0', 90, 11), ('1', 88, 32), ('2p', 88, 32), ('2', 28, 14),
                       ('3', 121, 13), ('4', 57, 8), ('7', 25, 44), ('8', 77, 7), ('10', 126, 152),
                       ('11', 76, 19), ('icon', 20, 38), ('9', 41, 32), ('face_boss3', 41, 32),
                       ('face_boss4', 41, 32), ('face_boss5', 41, 32), ('go', 16, 16)):
        png('/GameUI/%s.png' % name, w, h, (200, 200, 200))
    sprite_dat('/GameUI/go.dat', [(0, 0, 16, 16, -8, -16) + (0,) * 8], [[(0, 4)]])
